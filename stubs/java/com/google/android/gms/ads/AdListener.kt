// Stand-in for the ad SDK's AdListener: the stand-in ads never call it.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClosed() {}
}

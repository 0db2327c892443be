// Stand-in for the ad SDK's MobileAds: no ad service is contacted.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {}

    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}

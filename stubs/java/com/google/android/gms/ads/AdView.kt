// Stand-in for the ad SDK's banner view: an empty view that never loads an ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

// Stand-in for Google Mobile Ads' MobileAds, an ad service that is not served here; it starts nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Starts nothing, unlike the real MobileAds.
     */
    fun initialize(context: Context, applicationCode: String) {
    }
}

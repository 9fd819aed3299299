// Stand-in for the Appodeal ads SDK (com.appodeal.ads, not served here): no ad network is reached,
// so no ad is ever loaded or shown and no reward is reported. The callbacks the app registers are
// kept, and only a test's own call on them can report an ad event.
package com.appodeal.ads

import android.app.Activity

object Appodeal {
    const val INTERSTITIAL = 3
    const val REWARDED_VIDEO = 128

    @JvmStatic
    var rewardedVideoCallbacks: RewardedVideoCallbacks? = null
        private set

    @JvmStatic
    fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks?) {
        rewardedVideoCallbacks = callbacks
    }

    /** No ad is ever loaded. */
    @JvmStatic
    fun isLoaded(adTypes: Int): Boolean = false

    /** Shows nothing: returns false, as the SDK does when no ad is ready. */
    @JvmStatic
    fun show(activity: Activity, adTypes: Int, placementName: String): Boolean = false
}

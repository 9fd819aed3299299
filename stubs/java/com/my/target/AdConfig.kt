// Stand-in for the myTarget ads SDK's ad settings (com.my.target, not served here): holds the slot,
// the ad type and the tracking switches that BaseAd reads and sets. No ad network is reached.
package com.my.target

import com.my.target.common.CustomParams

class AdConfig(val slotId: Int, val adType: String) {
    private val customParams = CustomParams()

    var isTrackingEnvironmentEnabled = true
    var isTrackingLocationEnabled = true

    fun getCustomParams(): CustomParams = customParams
}

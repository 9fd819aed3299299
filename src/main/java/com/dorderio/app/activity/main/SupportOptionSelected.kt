/*
 * Maps a selected option index to an action: 0 opens purchase, 1 a feature request or rating, 2
 * subscribe or support, 3 support.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.shouldShowSet
import com.dorderio.app.utilities.showRating

internal class SupportOptionSelected(private val activity: DesignEditorActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // The value must be a Number; indexes outside 0 to 3 do nothing.
        when ((value as Number).toInt()) {
            0 -> activity.showPurchase()
            1 -> {
                if (shouldShowSet())
                    activity.contactSupport(Support.FEATURE_REQUEST)
                else
                    activity.showRating()
            }
            2 -> {
                // Option 2 offers a subscription only for video projects.
                if (activity.project?.isVideoProject() == true)
                    activity.showSubscribe()
                else
                    activity.contactSupport()
            }
            3 -> activity.contactSupport()
        }
    }
}

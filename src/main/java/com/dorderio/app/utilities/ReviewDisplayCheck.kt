/*
 * Runs after an in-app review launch. If the activity count has risen above the snapshot taken
 * before launch, the display is tracked; otherwise the failure is reported and the store listing
 * opens.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.core.base.activityCount
import com.dorderio.core.util.ErrorReporter

private class ReviewDisplayCheck(
    private val runningActivitiesBeforeLaunch: Int,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // For example, a snapshot of 2 and a current count of 3 is tracked as displayed, while a
        // count still at 2 falls back to the store.
        if (activityCount > runningActivitiesBeforeLaunch)
            Analytics.track("In-app review displayed")
        else {
            ErrorReporter.reportException(Exception("launchReviewFlow failed without exception"))
            activity.openStoreListing()
        }
    }
}

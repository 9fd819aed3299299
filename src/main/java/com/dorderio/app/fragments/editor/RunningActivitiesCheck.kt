package com.dorderio.app.fragments.editor

import com.dorderio.core.base.activityCount

/**
 * Callback that marks a ready proof with an item as reviewed once the number of running activities
 * differs from the count it was created with.
 */
internal class RunningActivitiesCheck(
    private val originallyRunningActivities: Int,
    private val proof: PullOutPrintProof
) : () -> Unit {
    override fun invoke() {
        // The number of running activities changed since this check was created
        if (activityCount != originallyRunningActivities && proof.success == true) {
            if (proof.item != null)
                proof.reviewed = true
        }
    }
}

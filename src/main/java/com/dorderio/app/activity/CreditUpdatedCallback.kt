/*
 * Handles the result of a credit update for the activity. A null result shows an error toast.
 * Otherwise the credit is stored, and more is requested if it is still below the requirement. If
 * it is enough, usage is tracked, an event matching the item kind is posted, and the activity is
 * marked as having used credit and finished. The loading indicator is hidden in every case.
 */
package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.toastError

class CreditUpdatedCallback(private val activity: AvailableCreditActivity) : (Int?) -> Unit {
    override fun invoke(newCredit: Int?) {
        if (newCredit != null) {
            activity.setCredit(newCredit)
            if (activity.credit < activity.requiredCredit) {
                activity.requestCredit()
            } else {
                Analytics.track("use_credit", mapOf(when {
                    activity.mediaItem != null -> "image" to activity.mediaItem?.licenseId
                    activity.template != null -> "template" to activity.template?.id.toString()
                    // True when there is no project or it is local, so both are tracked as a pdf
                    // import.
                    activity.project?.isLocal != false -> "import" to "pdf"
                    else -> "project" to activity.project?.projectId
                }))

                // Copied into locals so the null checks in the when below smart-cast them.
                val mediaItem = activity.mediaItem
                val template = activity.template
                val project = activity.project
                when {
                    mediaItem != null ->
                        Event("cmdUseCreditOnLicenseable", activity.eventSource, activity.eventIndex, null, mediaItem).post()
                    template != null ->
                        Event("cmdUseCreditOnTemplate", activity.eventSource, activity.eventIndex, null, template, activity.position).post()
                    project != null && !project.isLocal ->
                        Event("cmdUseCreditOnProject", activity.eventSource, activity.eventIndex, null, if (activity.position < 0) project else project.pages[activity.position]).post()
                    else ->
                        Event("cmdUseCreditOnItem", activity.eventSource, activity.eventIndex).post()
                }

                activity.creditUsed = true

                activity.finish()
            }
        } else {
            activity.toastError()
        }

        activity.setLoadingVisibility(View.GONE)
    }
}

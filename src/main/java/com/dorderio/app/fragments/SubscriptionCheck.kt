/*
 * Acts on the subscription check that ProjectCreationResult runs for failures other than
 * connection errors, and passes its stored reason on to the upgrade or support screen. Progress is
 * hidden on every path.
 */
package com.dorderio.app.fragments

import com.dorderio.pdf.R
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userHasSubscription
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.contactSupport

class SubscriptionCheck(private val creation: ProjectCreationResult, private val reason: String) {

    /**
     * Shows an error if the check failed; otherwise sends users without an active subscription to upgrade and offers
     * the others to contact support.
     */
    fun onSubscriptionChecked(valid: Boolean) {
        with (creation.templates) {
            if (!valid)
                toastError()
            else {
                // Users flagged as subscribed go straight to support. Others go to upgrade only
                // when subscription() is null or inactive, and the method returns early because
                // progress is already hidden.
                if (!userHasSubscription()) {
                    val userSubscription = subscription()
                    if (userSubscription == null || !userSubscription.isActive()) {
                        toast(R.string.you_have_no_active_subscriptions)
                        openUpgrade(activity, reason)
                        hideProgress()
                        return
                    }
                }
                activity?.contactSupport(reason, messageRes = R.string.failed_to_create_project_from_template_please_contact_s)
            }

            hideProgress()
        }
    }
}

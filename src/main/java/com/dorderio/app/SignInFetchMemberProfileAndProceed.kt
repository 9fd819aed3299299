/*
 * Checks the user's membership of a company before entering it, then makes that company active and
 * enters. The two profile checks are both handed to runAllCatching. They report failure only by
 * writing a status into a shared Ref, and any non-null status stops the sign-in. A stopped sign-in
 * ends either in the team flow with logout or in a can't-sign-in dialog.
 */
package com.dorderio.app

import android.net.Uri
import android.view.View
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.setActiveCompanyId
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.util.runAllCatching
import kotlin.jvm.internal.Ref

suspend fun SignIn.fetchMemberProfileAndProceed(companyId: Long, redirectUri: Uri?) {
    // The checks are skipped only when companyId is 1 and an active company is already set.
    if (companyId != 1L || activeCompanyId == null) {
        // The shared out-parameter starts null, so null after both checks means neither one
        // recorded a failure.
        val errorStatus = Ref.ObjectRef<Int?>()
        runAllCatching(
                { fetchMemberProfileCompanyCheck(companyId, errorStatus) },
                { fetchMemberProfileStatus(companyId, errorStatus) },
        )
        if (errorStatus.element != null) {
            if (hostActivity.userNeedsToGoOnline()) {
                setNewUserFlow("team", false)
                hostActivity.setProgressVisibility(View.GONE)
                hostActivity.logOut()
            } else {
                showCantSignInDialog(
                        flow = "team",
                        reason = "${errorStatus.element}",
                        email = getPreferences().getString("user_email"),
                        token = socialSignInToken
                ) {
                    hostActivity.logOut()
                }
            }

            // Returning here leaves the active company unchanged and never calls enter.
            return
        }
    }

    setActiveCompanyId(companyId, true)

    if (redirectUri == null)
        hostActivity.setProgressVisibility(View.GONE) // Progress stays visible while redirecting.

    enter(redirectUri = redirectUri)
}

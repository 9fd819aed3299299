/*
 * Builds an upgrade label and loads industries on demand when a workspace is named. It then hands
 * the uri elsewhere for an unmatched workspace, or opens the upgrade target for Dorderio users;
 * other paths finish the activity.
 */
package com.dorderio.app

import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.withContext

/**
 * Opens the given workspace if the user doesn't have it yet, otherwise offers the business upgrade.
 */
internal suspend fun RedirectActivity.redirectToCompanyCustomization(
    workspace: String?,
    campaign: String?,
    uri: String
) {
    // For example, workspace "acme" and campaign "spring" give "Create workspace acme from
    // spring"; a null workspace gives "Create workspace".
    var s = "Create workspace${workspace?.let { " $it" }.orEmpty()}"
    if (campaign.isNullOrEmpty() == false)
        s += " from $campaign"

    if (workspace != null && Cache.industries == null) {
        if (!ensureLoggedIn()) {
            finish()

            return
        }

        // Dismissing the dialog while industries are loading closes the redirect
        redirectDialog?.setOnDismissListener { finish() }

        Dorderio.repository.fetchIndustries("en")

        // Cleared here so that later dismissals no longer finish the activity.
        redirectDialog?.setOnDismissListener(null)
    }

    val industries = Cache.industries

    if (workspace != null) {
        if (industries == null) {
            if (isDorderioUser)
                toastError()

            finish()
            return
        }

        // The subdomain match runs on the background dispatcher.
        if (withContext(backgroundDispatcher) { industries.none { it.subDomain == workspace } }) {
            openElsewhereFromLambda(uri)
            return
        }
    }

    if (isDorderioUser) {
        // The key is "business" plus the workspace, for example "businessacme".
        RedirectTarget.UPGRADE.open(this, s, "business${workspace.orEmpty()}") {
            finish()
        }
    } else {
        finish()
    }
}

/*
 * Logs why the active workspace is unusable, then fetches subscription status and shows the
 * no-active-subscriptions dialog, set up for upgrading when the fetch succeeds and for help when
 * it fails.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

/**
 * Suspends during the network fetch, so it must run in a coroutine; the log calls any company that
 * is not expired deleted.
 */
suspend fun MainActivity.checkWorkspaceStatus(activeCompany: Company) {
    ErrorReporter.log("Workspace ${activeCompany.name} is ${if (activeCompany.expired) "expired/overdue" else "deleted"}")

    // Both outcomes show the same message; only the dialog's follow-up differs
    when (val result = repository.fetchSubscriptionStatus()) {
        is NetworkResult.Success ->
            showDialog(createDialogWithResourceMessage(
                R.string.you_have_no_active_subscriptions,
                init = { setupUpgradeDialog(activeCompany, result.value.second, this) }
            ))

        is NetworkResult.Error ->
            showDialog(createDialogWithResourceMessage(
                R.string.you_have_no_active_subscriptions,
                init = { setupHelpDialog(this) }
            ))
    }
}

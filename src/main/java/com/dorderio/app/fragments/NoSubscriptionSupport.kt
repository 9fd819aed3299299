/*
 * Handles the case where the user has no subscription. It stops the Team's refresh, shows a
 * support dialog, then cancels the given scope. The dialog's action opens a purchase support
 * request with the HTTP status, the result and the id, domain and plan of each workspace.
 * Dismissing the dialog finishes the activity.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Company
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.showSupportDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.json.JSONArray

suspend fun Team.showNoSubscriptionSupport(scope: CoroutineScope, response: UserDetailsResponse, allWorkspaces: List<Company>) {
    stopRefreshing()

    activity?.let { activity ->
        activity.showSupportDialog("team_sharing_no_subscription", onDismiss = { this.activity?.finish() }) {
            activity.contactSupport(Support.PURCHASE) {
                // Callers must pass a Success response, because any other subtype makes this cast
                // throw.
                val r = (response as UserDetailsResponse.Success).apiResponse
                it.put("http_status", r.status).put("http_result", r.result?.toString())

                it.put("existing_workspaces", JSONArray().apply {
                    allWorkspaces.forEach { company ->
                        put(newJsonObject().put("id", company.id).put("domain", company.domain).put("subscription_plan", company.subscriptionPlan))
                    }
                })
            }
        }
    }

    scope.cancel()
}

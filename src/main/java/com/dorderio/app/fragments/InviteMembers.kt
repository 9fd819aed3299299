/*
 * Invites each given email to a shared workspace by sending one membership POST per address in a
 * single batch request. Each body marks the member as non-admin, carries a permission copy with
 * every true value switched off, and adds the user's language when one is known. On the main
 * dispatcher, success clears the email field and refreshes the team list. Otherwise the user sees
 * a connection toast or a support offer, and in both branches the progress indicator is hidden.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.getUserLanguage
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.offerSupport
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toast
import com.dorderio.core.util.updateVisibility
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CoroutineScope.inviteMembers(
    sharedWorkspaceId: Long,
    memberPermissions: JSONObject,
    team: Team,
    emails: Collection<String>,
    holder: Team.AddAndSearchUsersViewHolder
) {
    val userLanguage = getUserLanguage()
    val businessId = sharedWorkspaceId
    val endpoint = "brand/companies/$businessId/memberships"
    // Invited members start with every granted permission switched off
    val permissions = JSONObject(memberPermissions.toString()).apply {
        keys().forEach {
            if (optBoolean(it)) put(it, false)
        }
    }
    // Each triple holds the endpoint, method and body, and the call returns the per-request
    // results together with the result of the whole batch.
    val (batchCreateRequest, wholeResult) = team.repository.api.batchApiRequest<JSONObject>(emails.map {
        Triple(
            endpoint,
            MethodType.POST,
            newJsonObject()
                .put("is_admin", false)
                .put("permissions", permissions)
                .put("details", JSONArray().apply {
                    put(JSONObject()
                        .put("type", BrandKitField.EMAIL.key())
                        .put("content", it)
                    )
                    if (userLanguage != null)
                        put(JSONObject()
                            .put("type", "language_code")
                            .put("content", userLanguage)
                        )
                })
        )
    })

    withContext(mainDispatcher()) {
        // For example, parts 201, 409, 201 under an overall 207 count as success because 409 is
        // accepted like 201, while a single 500 part leads to the failure branch.
        if (wholeResult.code == 207 && batchCreateRequest.all { it.code == 201 || it.code == 409 }) {
            holder.etEmail.setText(null)
            team.refreshList(delay = 0)
            team.onListChanged()
            holder.progress.updateVisibility(View.GONE)
        } else {
            if (wholeResult.isConnectionError)
                team.toast(R.string.please_check_your_connection)
            else
                team.activity?.offerSupport {
                    // The reason uses the first part code that is neither 201 nor 409, and falls
                    // back to the whole batch code when every part passed.
                    team.activity?.contactSupport(details = { joData ->
                        joData.put("reason", "team_sharing_invitation_${batchCreateRequest.find { it.code != 201 && it.code != 409 }?.code ?: wholeResult.code}")
                            .put("http_result", wholeResult.result)
                    })
                }

            holder.progress.updateVisibility(View.GONE)
        }
    }
}

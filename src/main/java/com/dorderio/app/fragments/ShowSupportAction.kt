/*
 * Opens the support contact flow from the team's activity and tags it with the invitation
 * response's status and result.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport
import kotlin.jvm.functions.Function0
import org.json.JSONObject

internal class ShowSupportAction(private val team: Team, private val response: ApiResponse<JSONObject>?) : Function0<Unit> {
    override fun invoke() {
        // Does nothing when the team has no activity.
        val activity = team.activity ?: return

        // A null response gives reason "team_sharing_invitation_missing", and status 403 gives
        // "team_sharing_invitation_403".
        activity.contactSupport { joData ->
            joData.put("reason", "team_sharing_invitation_${response?.status ?: "missing"}")
                .put("http_result", response?.result)
        }
    }
}

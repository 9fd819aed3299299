/*
 * When invoked, opens a support request from the team's activity, with a revoke reason built from
 * the response status plus the raw result. It does nothing if the team has no activity.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport
import org.json.JSONObject

internal class RevokeSupportAction(private val team: Team, private val response: ApiResponse<JSONObject>) : () -> Unit by {
    team.activity?.let { activity ->
        activity.contactSupport { joData ->
            joData.put("reason", "team_sharing_revoke_${response.status}")
                .put("http_result", response.result)
        }
    }
}

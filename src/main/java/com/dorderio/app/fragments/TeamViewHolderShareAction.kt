/*
 * Builds a deferred action that asks the holder's activity to contact support, adding the response
 * code and result to the support payload.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.contactSupport
import org.json.JSONObject

/**
 * If recycler or activity is null, the action does nothing; code 409 gives reason
 * "team_sharing_add_409".
 */
fun Team.ViewHolder.contactSupportAboutSharing(response: ApiResponse<JSONObject>): () -> Unit = {
    recycler?.activity?.contactSupport { joData: JSONObject ->
        joData.put("reason", "team_sharing_add_${response.code}").put("http_result", response.result)
    }
}

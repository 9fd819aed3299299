/*
 * Writes the failure into the dialog data, for example reason "team_sharing_remove_500", with
 * http_result set to the response JSON.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal class RemovePermissionReason(
    private val response: ApiResponse<JSONObject>
) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        joData.put("reason", "team_sharing_remove_${response.code}").put("http_result", response.json)
    }
}

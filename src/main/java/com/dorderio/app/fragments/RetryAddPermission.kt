package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

/**
 * The contact action of a failed team permission grant: writes to support about it
 * (team_sharing_add_<code>).
 */
internal class RetryAddPermission(
    private val holder: Team.ViewHolder,
    private val response: ApiResponse<JSONObject>
) : () -> Unit {
    override fun invoke() = holder.contactSupportAboutSharing(response)()
}

/*
 * Retry action for a failed permission removal; asks the listener's activity to show a dialog
 * filled by RemovePermissionReason.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showDialog
import org.json.JSONObject

internal class RemovePermissionError(
    private val holder: Team.ViewHolder,
    private val response: ApiResponse<JSONObject>
) : () -> Unit {
    override fun invoke() {
        (holder.listener())?.activity?.showDialog(f = RemovePermissionReason(response))
    }
}

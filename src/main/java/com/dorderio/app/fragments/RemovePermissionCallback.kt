/*
 * Handles the server reply to removing a team member's permission on a project. Code 204 or 404
 * counts as success: existingPermission is removed from teamPermissions and the project is passed
 * to updateProject. Any other code, such as 500, checks the row's checkbox again. It then shows a
 * connection toast or an alert whose retry action is RemovePermissionError.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import com.dorderio.app.model.Project
import com.dorderio.app.model.TeamData
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.isNoConnection
import com.dorderio.core.util.showAlert
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.HttpURLConnection.HTTP_NO_CONTENT

internal class RemovePermissionCallback(
    private val project: Project,
    private val existingPermission: TeamData?,
    private val holder: Team.ViewHolder,
    private val team: Team,
    private val item: Membership
) : suspend (ApiResponse<JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<JSONObject>) {
        // A missing permission counts as removed
        if (response.code == HTTP_NO_CONTENT || response.code == HTTP_NOT_FOUND) {
            // The permission is removed by equality, so the list is left unchanged if it no longer
            // holds that entry.
            project?.teamPermissions?.remove(existingPermission)

            updateProject((holder.listener())?.activity, project)
        } else {
            val cb = (holder.listener())
            val rv = cb?.recyclerView
            // Revert the checkbox of the row if it is still on screen
            val vh: Team.ViewHolder? = if (cb != null && rv != null) {
                val itemPositionInCurrentFragment = team.items.indexOf(item)
                val adapterPosition = team.recyclerPosition(itemPositionInCurrentFragment)
                rv.findViewHolderForAdapterPosition(adapterPosition) as? Team.ViewHolder
            } else {
                null
            }
            // Checked rather than unchecked, the reverse of the add flow, since a failed removal
            // means the permission is still held.
            vh?.checkBox?.isChecked = true

            if (response.code.isNoConnection)
                cb?.fragment?.toast(R.string.please_check_your_connection)
            else
                cb?.activity?.showAlert(retryCallback = RemovePermissionError(holder, response))
        }
    }
}

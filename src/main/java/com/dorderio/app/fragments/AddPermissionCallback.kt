/*
 * Handles the server reply to granting a team member a permission on a project. When the reply
 * body parses into TeamData, it is appended to the project's teamPermissions and the project is
 * passed to updateProject with the listener's activity. Otherwise the member's checkbox is
 * unchecked again, and the user gets either a connection toast or an alert whose retry action is
 * RetryAddPermission.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import com.dorderio.app.model.Project
import com.dorderio.app.model.TeamData
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.isNoConnection
import com.dorderio.core.util.showAlert
import com.dorderio.core.util.toModel
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

internal class AddPermissionCallback(
    private val project: Project,
    private val holder: Team.ViewHolder,
    private val team: Team,
    private val item: Membership
) : suspend (ApiResponse<JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<JSONObject>) {
        // With no JSON body the safe calls give null, so the failure branch runs.
        val permission = response.json?.toString()?.toModel<TeamData>()

        if (permission != null) {
            project?.teamPermissions?.add(permission)

            updateProject((holder.listener())?.activity, project)
        } else {
            val cb = (holder.listener())
            val rv = cb?.recyclerView
            // Revert the checkbox of the row if it is still on screen
            val vh: Team.ViewHolder? = if (cb != null && rv != null) {
                // The row is found again by its Membership rather than through holder, which may
                // have been recycled for another row; indexOf gives -1 if the item has left the
                // list.
                val itemPositionInCurrentFragment = team.items.indexOf(item)
                val adapterPosition = team.recyclerPosition(itemPositionInCurrentFragment)
                // Gives null when that position is not laid out, and as? gives null when it holds
                // a different holder type, so nothing is unchecked.
                rv.findViewHolderForAdapterPosition(adapterPosition) as? Team.ViewHolder
            } else {
                null
            }
            vh?.checkBox?.isChecked = false

            if (response.code.isNoConnection)
                cb?.fragment?.toast(R.string.please_check_your_connection)
            else
                cb?.activity?.showAlert(retryCallback = RetryAddPermission(holder, response))
        }
    }

}

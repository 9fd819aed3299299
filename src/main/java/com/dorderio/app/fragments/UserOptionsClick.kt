/*
 * Row click handler that opens the USER_OPTIONS dialog with the clicked member's workspace and
 * user ids as arguments.
 */
package com.dorderio.app.fragments

import com.dorderio.app.DialogScreen
import com.dorderio.core.util.withArgs

internal class UserOptionsClick(private val team: Team) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val membership = team.items[position]

        team.toolbarActivity()?.showFragment(DialogScreen.USER_OPTIONS.create().withArgs(
            Pair("argCompanyId", membership.workspaceId()),
            Pair("argUserId", membership.userId())
        ))
    }
}

/*
 * Positive-button handler for the revoke alert: clicking it asks the held FriendProjects to revoke
 * the pending follow request.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

internal class SetupProfileYesClick(
    private val projects: FriendProjects
): (DialogInterface)->Unit {
    override fun invoke(it: DialogInterface) {
        onClick(it)
    }

    fun onClick(it: DialogInterface) {
        projects.revokeFollowRequest()
    }
}

/*
 * Confirmation handler bound to one team and membership, which removes that member whatever the
 * dialog.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.model.Membership

internal class TeamOnRemoveConfirmed(private val team: Team, private val item: Membership) {
    fun onRemoveConfirmed(di: DialogInterface) {
        team.removeMember(item)
    }
}

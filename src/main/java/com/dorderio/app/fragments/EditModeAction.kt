/*
 * When invoked, shows the soft keyboard for the holder's edit field, and does nothing if the
 * fragment has no activity.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.showKeyboard

internal class EditModeAction(
    private val folders: ProjectFolders,
    private val holder: ProjectFolders.ViewHolder
) : () -> Unit {
    override fun invoke() {
        folders.activity?.showKeyboard(holder.editMessage)
    }
}

package com.dorderio.app.fragments

import com.dorderio.core.base.hideKeyboard

internal class ProjectFolderHolderAction(
    private val folders: ProjectFolders,
    private val holder: ProjectFolders.ViewHolder
) : () -> Unit {
    /**
     * Hides the keyboard for holder.folderOf, then clears the holder's busy state.
     */
    override fun invoke() {
        folders.hideKeyboard(holder.folderOf)
        holder.setBusy(false)
    }
}

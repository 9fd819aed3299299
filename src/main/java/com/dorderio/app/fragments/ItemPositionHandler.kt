/*
 * On a folder row tap, this leaves edit mode if it is active, and otherwise opens the menu for
 * that row.
 */
package com.dorderio.app.fragments

internal class ItemPositionHandler(
    private val holder: ProjectFolders.ViewHolder,
    private val folders: ProjectFolders
) : Function1<Int, Unit> {
    override fun invoke(folderPosition: Int) {
        if (holder.isEditMode) {
            holder.setEditMode(false)
        } else {
            folders.showMenu(holder.itemView, folderPosition)
        }
    }
}

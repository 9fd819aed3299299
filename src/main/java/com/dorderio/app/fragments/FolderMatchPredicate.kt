/*
 * Function object that reports whether a folder has the same id as the captured folder.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Folder

internal class FolderMatchPredicate(private val item: Folder) : (Folder) -> Boolean {
    override fun invoke(folder: Folder): Boolean = folder.id == item.id
}

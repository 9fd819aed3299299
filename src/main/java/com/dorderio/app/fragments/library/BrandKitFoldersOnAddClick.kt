/*
 * Sets a new folder's name, and its type from the key of the folders' content type.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitFolder
import com.dorderio.core.util.toKey

fun BrandKitFolder.configureNewFolder(folderName: String, folders: BrandKitFolders) {
    name = folderName
    type = toKey(folders.contentType)
}

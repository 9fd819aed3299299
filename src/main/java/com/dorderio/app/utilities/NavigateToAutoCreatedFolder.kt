/*
 * Opens an auto-created folder, passing the given folder ID and the folder's own id joined by a
 * colon as the redirect target.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Folder

fun navigateToAutoCreatedFolder(context: Context, folderId: Long, folder: Folder) {
    RedirectTarget.OPEN_FOLDER.redirect(context, "$folderId:${folder.id}", "auto_create")
}

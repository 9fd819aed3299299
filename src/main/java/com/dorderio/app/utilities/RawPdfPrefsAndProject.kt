/*
 * Builds the project for a raw PDF file and reports whether the file exists. If a URL is saved for
 * the file's path, the project comes from that URL. Otherwise it is created from the path and
 * name. A null originalPath becomes an empty string in both cases.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.core.base.getString
import com.dorderio.core.base.putLong
import java.io.File

suspend fun rawPdfPrefsAndProject(
    userPrefs: SharedPreferences,
    file: File,
    folderId: Long?,
    originalPath: String?
): Pair<Boolean, Project> {
    // Reuse the URL stored for this path, if any
    val url = userPrefs.getString("prefsKeyUrlForPath_" + file.path)
    // A null or 0 folder id is never saved, so any id stored earlier for this path stays.
    folderId.takeIf { it != null && it != 0L }?.let {
        userPrefs.putLong("prefsKeyPdfFolderIdForPath_" + file.path, it)
    }
    val retry = file.exists()
    val project = if (url.isNotEmpty()) Project.fromUrl(url, userPrefs,
        originalPath = originalPath ?: "",
        folderId = folderId)
        else Project.createProject(
            file.path,
            userPrefs,
            file.name,
            file.path,
            originalPath ?: "",
            folderId
        )
    return Pair(retry, project)
}

package com.dorderio.app.model

import android.content.Context
import java.io.File

/**
 * Picks a file in the output folder whose name no video part uses and that can be written.
 */
internal suspend fun VideoProject.assembledVideoFile(context: Context, extension: String): File {
    val dir = VideoProject.outputFolder(context, extension)
    // Separators are removed so the title cannot point into a subfolder of the output folder.
    var name = title.replace(File.separator, "")
    var fileName = ""

    fun renameFile() {
        fileName = "$name.$extension"
    }

    var i = 0
    renameFile()

    while (true) {
        // Only the last path segment is compared, so a part with this name in any folder blocks
        // it.
        val fileUnavailable = videoParts().any {
            it.filePath()?.substringAfterLast(File.separator) == fileName
        }

        if (!fileUnavailable) {
            val file = File(dir, "$name.$extension")
            // An existing file is taken only if it can be overwritten.
            if (!file.exists() || file.canWrite())
                break
        }

        // The suffix is always added to the bare title, e.g. "Trip-1" then "Trip-2", never
        // "Trip-1-2".
        name = "${title.replace(File.separator, "")}-${++i}"
        renameFile()
    }

    return File(dir, "$name.$extension")
}

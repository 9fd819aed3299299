/*
 * Turns a file path into a new video project: it derives a name and an extension, picks a title no
 * existing project file uses, then imports the path as a part. The project is reported only when
 * the import yields a part.
 */
package com.dorderio.app.model

import android.content.Context

import com.dorderio.app.utilities.Constants
import com.dorderio.core.util.normalized
import com.dorderio.core.util.toSafeFileName

import java.io.File

import okhttp3.Call

suspend fun VideoProject.Companion.createVideoProjectFromUri(uri: String, context: Context, name: String?, fromGif: Boolean, fromImage: Boolean, onHeavyProcessing: (Call) -> Unit, callback: (VideoProject?, Throwable?) -> Unit) {
    val file = File(uri)
    val projectName = (name ?: file.nameWithoutExtension).toSafeFileName()
    val projectExtension = Constants.extensionsByType[if (fromGif) "gif" else file.extension.normalized]

    // An unmatched extension falls back to the first value in Constants.extensionsByType. The
    // callback receives a null project, along with any error, when importPart returns no part.
    uniqueVideoProject(projectName, projectExtension ?: Constants.extensionsByType.values.first(), context).also { project ->
        project.importPart(context, uri, fromImage, fromGif, onHeavyProcessing = onHeavyProcessing) { part, e ->
            callback(project.takeIf { part != null }, e)
        }
    }
}

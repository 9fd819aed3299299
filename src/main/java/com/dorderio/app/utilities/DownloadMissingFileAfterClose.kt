/*
 * Closes any earlier HTTP connection, then passes the project and callback to
 * downloadMissingFileIfNeeded.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

suspend fun Context.downloadMissingFileAfterClose(
    existingConnection: HttpURLConnection?,
    project: Project,
    callback: suspend (project: Project) -> Unit
) {
    // The safe call skips closing when no connection was passed in.
    existingConnection?.closeConnection()
    downloadMissingFileIfNeeded(project, callback)
}

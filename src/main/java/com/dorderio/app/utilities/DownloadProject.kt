package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.scopeFor
import com.dorderio.dynamic.fillPages

/** Reads [project]'s file, fetching the server's copy when it is missing and [downloadIfMissing] (dynamic [fillPages]). */
fun Context.downloadProject(project: Project, downloadIfMissing: Boolean, callback: (Project?) -> Unit) =
    fillPages(this, project, downloadIfMissing, callback)

/** [downloadProject] with the fetch, handing the read project (or null) to [callback] in the screen's scope. */
suspend fun downloadProjectFile(context: Context, project: Project?, callback: suspend (Project?) -> Unit) {
    if (project == null) callback(null)
    else context.downloadProject(project, true) { context.scopeFor().launchSafely { callback(it) } }
}

/** Hands [project], read from its file (the server's copy when it is missing), to [callback]; nothing when it can't be read. */
suspend fun Context.downloadMissingFileIfNeeded(project: Project, callback: suspend (Project) -> Unit) =
    downloadProjectFile(this, project) { it?.let { read -> callback(read) } }

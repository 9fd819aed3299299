package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.model.Folder

/**
 * Shows the downloaded notification for [path]; the project title is only passed on when [path] is one of the
 * [processedPaths].
 */
internal fun OnDownload.notifyDownloadedForExecute(
    context: Context,
    downloadId: Long?,
    url: String,
    path: String,
    processedPaths: List<String>,
    requestId: String?,
    sharing: Boolean,
    projectFolder: Folder?
) =
    OnDownload.notifyDownloaded(
        context, downloadId, url, path, processedPaths,
        if (processedPaths.contains(path)) createdProject.title else null,
        requestId, sharing, format, createdProject, options, projectFolder
    )

package com.dorderio.dynamic

import android.content.Context
import android.util.Log
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.set
import com.dorderio.app.utilities.onProjectLoaded
import org.json.JSONObject
import org.jetbrains.anko.AnkoAsyncContext
import java.io.File
import java.net.URL
import com.dorderio.core.base.defaultPrefs
import com.dorderio.app.network.showDownloadFailure
import com.dorderio.core.util.log
import com.dorderio.app.network.fileName
import org.jetbrains.anko.doAsync

class DownloadMissingFileCallback(
        private val thisDownloadMissingFile: AnkoAsyncContext<Context>,
        private val project: Project,
        private val callback: (Project?) -> Unit,
        private val folder: File
) {
    /**
     * A null result means the server returned nothing to download, so the failure dialog is shown
     * without any download attempt.
     */
    fun onDownloadResponse(response: ApiResponse<JSONObject>) {
        if (response.result == null)
            thisDownloadMissingFile.showDownloadFailure(project, callback)
        else
            thisDownloadMissingFile.weakRef.get()?.let { it.doAsync() {
                downloadFile(response, this)
            } }
    }

    private fun downloadFile(response: ApiResponse<JSONObject>, ctx: AnkoAsyncContext<Context>) {
        val file = File(folder, project.fileName())
        try {
            val url = URL(response.result!!.getString("url"))

            val c = url.openConnection()
            file.outputStream().use {
                c.getInputStream().use { input ->
                    input.copyTo(it)
                    // Remembers where the copy for this URL was saved, so each project URL maps to
                    // one local path.
                    defaultPrefs()["prefsKeyPdfFilePathForUrl_" + project.fileUrl()] = file.path
                    project.password = ""
                    // Pages are read from the downloaded copy, so the project points at it before
                    // readPages runs.
                    project.filePath = file.path
                    readPages(ctx, project, false, folder) {
                        // A copy that yields no pages counts as a failed download, the same as an
                        // exception.
                        if (it == null || it.pageCount <= 0)
                            ctx.showDownloadFailure(project, callback)
                        else {
                            callback(it)
                            onProjectLoaded(it)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure here, such as a missing "url", network, disk or read errors, ends in the
            // failure dialog.
            log(Log.WARN, e)
            ctx.showDownloadFailure(project, callback)
        }
    }
}

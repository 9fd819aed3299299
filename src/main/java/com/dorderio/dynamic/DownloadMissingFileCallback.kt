package com.dorderio.dynamic

import android.content.Context
import com.studio.app.model.Project
import com.studio.app.network.ServerResponse
import com.studio.app.utilities.Session
import com.studio.app.utilities.extensions.set
import com.studio.core.util.AppLog
import com.studio.core.util.KeyboardUtils
import com.studio.shared.onProjectLoaded
import org.json.JSONObject
import s.a.a.b_2
import java.io.File
import java.net.URL

class DownloadMissingFileCallback(
        private val thisDownloadMissingFile: b_2<Context>,
        private val project: Project,
        private val callback: (Project?) -> Unit,
        private val folder: File
) {
    /**
     * A null result means the server returned nothing to download, so the failure dialog is shown
     * without any download attempt.
     */
    fun onDownloadResponse(response: ServerResponse<JSONObject>) {
        if (response.result == null)
            AppLog.showDownloadFailure(thisDownloadMissingFile, project, callback)
        else
            thisDownloadMissingFile.a.get()?.let { KeyboardUtils.doAsync(it) {
                downloadFile(response, it)
            } }
    }

    private fun downloadFile(response: ServerResponse<JSONObject>, ctx: b_2<Context>) {
        val file = File(folder, project.fileName())
        try {
            val url = URL(response.result!!.getString("url"))

            val c = url.openConnection()
            file.outputStream().use {
                c.getInputStream().use { input ->
                    input.copyTo(it)
                    // Remembers where the copy for this URL was saved, so each project URL maps to
                    // one local path.
                    Session.defaultPrefs()["prefsKeyPdfFilePathForUrl_" + project.url()] = file.path
                    project.password = ""
                    // Pages are read from the downloaded copy, so the project points at it before
                    // readPages runs.
                    project.path = file.path
                    AppLog.readPages(ctx, project, false, folder) {
                        // A copy that yields no pages counts as a failed download, the same as an
                        // exception.
                        if (it == null || it.pageCount <= 0)
                            AppLog.showDownloadFailure(ctx, project, callback)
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
            AppLog.log(5, e)
            AppLog.showDownloadFailure(ctx, project, callback)
        }
    }
}

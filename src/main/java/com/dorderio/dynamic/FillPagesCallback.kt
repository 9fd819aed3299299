package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.pdf.R
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.get
import com.dorderio.core.base.preferences
import com.dorderio.core.base.cacheFolder
import com.dorderio.app.utilities.onProjectLoaded
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.isPremium
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.isOnline
import com.dorderio.app.network.showDownloadFailure

/**
 * Reads a project's pages and, when downloadIfMissing is set, falls back to fetching a copy from
 * the server.
 */
class FillPagesCallback(
        private val project: Project,
        private val callback: (Project?) -> Unit,
        private val downloadIfMissing: Boolean
) {
    fun fillPages(thisFillPages: AnkoAsyncContext<Context>) {
        // Each content URI gets its own cache subfolder, named by the hash of the URI.
        val folder = File(cacheFolder, "temp_content_uri_folder${File.separator}${project.localFilePath().hashCode()}")
        folder.mkdirs()

        readPages(thisFillPages, project, true, folder) {
            // Nothing is reported if the context is gone by the time the pages are read.
            val ctx = thisFillPages.weakRef.get()

            if (ctx != null) {
                when {
                    it != null && it.pageCount > 0 -> {
                        callback(it)
                        onProjectLoaded(it)
                    }
                    // A file that opens but has no pages is never re-downloaded. The alert appears
                    // only when downloadIfMissing is set, and null is reported either way.
                    it != null -> {
                        if (downloadIfMissing) {
                            (alertCompat(ctx, R.string.unsupported_file_format, R.string.unable_to_read_selected_pdf) {
                                positiveButton(android.R.string.ok) { }
                            }).showDialog()
                        }

                        callback(null)
                    }
                    // Connectivity is checked only when an activity is found. Without one, the
                    // request is sent anyway.
                    downloadIfMissing && (ctx.findActivity() == null || isOnline(ctx)) -> FirestarterK<JSONObject>(endpoint = ExportFormat.SMALL_PDF.endpoint, params = FormBody.Builder().run {
                        add("token", preferences()["user_token"])
                        add("hash", preferences()["user_hash"])
                        add("user_id", getCurrentUserId())
                        add("environment", when {
                            AppEnvironment.isProduction -> "prod"
                            AppEnvironment.isStaging -> "staging"
                            else -> "testing"
                        })
                        add("user_type", if (isPremium()) "premium" else "free")
                        add("push", "n")
                        add("pdf_file", project.fileUrl())

                        build()
                    }, env = AppEnvironment.pdfServerUrl(), doNotAppendCredentials = true, completion = DownloadMissingFileCallback(thisFillPages, project, callback, folder)::onDownloadResponse)
                    // Download wanted but offline: the failure is reported at once instead of
                    // sending a request.
                    downloadIfMissing ->
                        thisFillPages.showDownloadFailure(project, callback)
                    else -> callback(null)
                }
            }
        }
    }
}

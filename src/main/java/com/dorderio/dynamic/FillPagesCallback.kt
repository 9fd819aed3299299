package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.pdf.R
import com.studio.app.Config
import com.studio.app.model.Project
import com.studio.app.network.ServerRequest
import com.studio.app.utilities.Session
import com.studio.app.utilities.extensions.get
import com.studio.app.utilities.extensions.preferences
import com.studio.core.base.ColorUtils
import com.studio.core.util.AppLog
import com.studio.shared.onProjectLoaded
import s.a.a.a.a.g_2
import s.a.a.b_2
import q.y
import java.io.File

/**
 * Reads a project's pages and, when downloadIfMissing is set, falls back to fetching a copy from
 * the server.
 */
class FillPagesCallback(
        private val project: Project,
        private val callback: (Project?) -> Unit,
        private val downloadIfMissing: Boolean
) {
    fun fillPages(thisFillPages: b_2<Context>) {
        // Each content URI gets its own cache subfolder, named by the hash of the URI.
        val folder = File(ColorUtils.cacheFolder, "temp_content_uri_folder${File.pathSeparator}${project.contentUri().hashCode()}")
        folder.mkdirs()

        AppLog.readPages(thisFillPages, project, true, folder) {
            // Nothing is reported if the context is gone by the time the pages are read.
            val ctx = thisFillPages.a.get()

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
                            AppLog.show(AppLog.alert(ctx, R.string.unsupported_file_format, R.string.unable_to_read_selected_pdf) {
                                (it as g_2).c(android.R.string.ok) { }
                            })
                        }

                        callback(null)
                    }
                    // Connectivity is checked only when an activity is found. Without one, the
                    // request is sent anyway.
                    downloadIfMissing && (ColorUtils.findActivity(ctx) == null || AppLog.isOnline(ctx)) -> ServerRequest(ctx, ExportFormat.SMALL_PDF.endpoint(), y.a_2().run {
                        a("token", preferences()["user_token"])
                        a("hash", preferences()["user_hash"])
                        a("user_id", Session.userId())
                        a("environment", when {
                            Config.isProduction -> "prod"
                            Config.isStaging -> "staging"
                            else -> "testing"
                        })
                        a("user_type", if (Session.isPremium()) "premium" else "free")
                        a("push", "n")
                        a("pdf_file", project.url())

                        a()
                    }, Config.pdfToolsUrl(), true, callback = DownloadMissingFileCallback(thisFillPages, project, callback, folder)::onDownloadResponse)
                    // Download wanted but offline: the failure is reported at once instead of
                    // sending a request.
                    downloadIfMissing ->
                        AppLog.showDownloadFailure(thisFillPages, project, callback)
                    else -> callback(null)
                }
            }
        }
    }
}

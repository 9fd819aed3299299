/*
 * Downloads a file from a URL and names it, with the URL and an optional display name passed in
 * the start intent. It checks the URL with a ping; on success it saves a JSON record in user
 * preferences under a key built from the URL, then shows progress. On failure it shows an error.
 * createIntent writes the extra keys that handleIntent reads, so both must use the same names.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pingForDownload
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.edit
import com.dorderio.core.base.formatStringRes
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.fileName
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R

class DownloadAndOpenFileService : FileDownloadService() {

    companion object {
        /**
         * A null name is stored as an empty string, which handleIntent treats as absent, so the
         * URL's file name is used instead.
         */
        fun createIntent(
            context: Context,
            url: String,
            name: String? = null
        ) = newIntentForClass<DownloadAndOpenFileService>(
            context,
            "argUrlString" to url,
            "item" to (name ?: "")
        )
    }

    override val progressEventStatusHeading: String
        get() = stringRes(R.string.check_your_notifications_for_requested_download)

    override fun handleIntent(intent: Intent) {
        val url = intent.getStringExtra("argUrlString")

        // With no URL, the missing value is reported and the task is finished before any download
        // starts.
        if (url == null) {
            ErrorReporter.report(Exception("No URL set for download"))
            finishTask(toString(), true)
            return
        }

        // Example: URL file "report.pdf" with item "Q3" gives "Q3.pdf", item "Q3.pdf" stays as it
        // is, and a URL file with no dot leaves the item unchanged.
        val urlFileName = url.fileName

        // Try to make sure that the file name has the same file extension as the original url / file name.
        val name = intent.getStringExtra("item").nullIfEmpty?.let { name ->
            when {
                '.' !in urlFileName || name.substringAfterLast('.') == urlFileName.substringAfterLast('.') -> name
                else -> name + '.' + urlFileName.substringAfterLast('.')
            }
        } ?: urlFileName

        prepareDownload(
            url,
            name,
            reportErrors = true,
            includeDownloadsFolderInFileExplorer = true
        )

        pingForDownload(url, this, scope = serviceScope) { success ->
            if (success) {
                userPreferences.edit {
                    // The key ends with the URL, so a later successful download of the same URL
                    // replaces this entry.
                    putString("prefsKeyShareAfterDownload_$url", OnDownload(Project.fromUrl(url, userPreferences, name), null, null, Format.JPG, false, false).toJson())
                }

                showProgress(
                    intent,
                    url,
                    name,
                    url,
                    stringRes(R.string.downloading_file) + ' ' +
                        stringRes(R.string.check_your_notifications_for_requested_download)
                )

                releaseTask(url)
            } else
                showFailure(intent, url, formatStringRes(R.string.failed_to_download_s, name))
        }
    }

}

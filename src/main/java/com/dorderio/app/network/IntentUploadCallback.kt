/*
 * Starts a PDF upload from an intent when invoked, ignoring its Boolean argument. The source is
 * the intent's "item" extra when that is an HTTP URL, otherwise the local file. The display name
 * and stored password come from preferences. It then either pings the URL and passes the answer to
 * the service, or launches the upload in the service's coroutine scope.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.utilities.pingForPdfUpload
import com.dorderio.core.base.getString
import com.dorderio.core.base.putLong
import com.dorderio.core.util.CryptoUtils
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.launchCoroutine
import java.io.File
import java.net.HttpURLConnection

class IntentUploadCallback(
    private val intent: Intent,
    private val file: File?,
    private val prefs: SharedPreferences,
    private val service: PdfUploadService
) : (Boolean) -> Unit {

    override fun invoke(ignored: Boolean) {
        val item = intent.getStringExtra("item")?.takeIf { it.isHttpUrl() }
        // A URL source takes its name from preferences; a local file uses its own name, or "PDF"
        // when the file is null.
        val name = if (item != null) prefs.getString("prefsKeyNameForUrl_$item") else file?.name ?: "PDF"

        val path = file?.path.orEmpty()

        // The password is keyed by file path, which is empty for a null file.
        val password = CryptoUtils.decrypt(prefs.getString("prefsKeyPdfPasswordForPath_$path"))

        // A folder id of 0 means none was passed, so nothing is stored.
        val folderId = intent.getLongExtra("argFolderId", 0)
        if (folderId != 0L)
            prefs.putLong("prefsKeyPdfFolderIdForPath_$path", folderId)

        service.showProgress(item ?: path)
        ErrorReporter.log("Handling file $path ($name)")

        // An empty path is only reported here; whether to stop is left to canHandlePath.
        if (path.isEmpty())
            ErrorReporter.report("File path is empty")

        if (!service.canHandlePath(path, intent)) {
            service.showFailure(null, item ?: path)
            return
        }

        if (item != null && !service.reuploading)
            pingForPdfUpload(item, service, label = "PDF upload", callback = pdfUploadFromLinkCallback(file, item, name, prefs, path, password, intent))
        else {
            service.scope.launchCoroutine {
                uploadPdfBlock(service, file, path, password, name, intent, prefs)
            }
        }
    }

    // The answer to the ping of the uploaded PDF at [url] decides how the upload goes on.
    private fun pdfUploadFromLinkCallback(file: File?, url: String, name: String, prefs: SharedPreferences, path: String, password: String, intent: Intent): suspend (HttpURLConnection?, Int?) -> Unit =
        { connection, status -> service.handlePingResponse(connection, status, file, path, password, url, name, prefs, intent) }
}

/*
 * Decides what follows the add-fonts request for a PDF import. When the response has no data, the
 * status code selects a fallback retry, a scheduled retry or an error notification. When data is
 * present, the code updates progress, fetches the user's brand kit fonts and starts the import
 * only if that fetch succeeds. Every path is skipped while the service reports this URL as
 * importing.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.EventParams
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.pdf.R
import org.json.JSONObject

class HandleAddFontsResponse(
    private val service: PdfImportService,
    private val url: String,
    private val addFontsResponse: RepositoryResult<JSONObject>,
    private val name: String,
    private val fallbackAfterAddFonts: Boolean,
    private val retryIntent: Intent,
    private val prefs: SharedPreferences,
    private val userId: String,
    private val userToken: String,
    private val userHash: String,
    private val folderId: Long,
    private val pageCount: Int,
    private val format: LayoutFormat?,
    private val presentFonts: List<String>,
    private val unsafeFonts: List<String>,
    private val fallback: Boolean
) {
    suspend fun run() {
        // Returns at once while an import for this URL is in progress, so this response neither
        // shows a notification nor starts a second import.
        if (service.isImporting(url))
            return

        if (addFontsResponse.data == null) {
            // A failed first attempt is retried here, and a retry that already runs with fallback
            // set falls through. For example, a 503 while online and not in fallback retries here.
            // The same 503 in fallback mode, or while offline, reaches the scheduled retry below.
            if (!fallback && service.isNetworkAvailable() && addFontsResponse.code >= 500) {
                // Server error while online: retry the import in fallback mode
                PdfImportService.retryImport(service, prefs, userId, userToken, userHash, name, url, folderId, pageCount, format, retryIntent, true, true)
                return
            }

            if (addFontsResponse.code == 503) {
                service.scheduleRetry(retryIntent, url, name)
            } else {
                // Other failures are tracked by their cause. For example, code 404 is recorded as
                // "http_404", and a connection error is recorded as "connection_error" whatever
                // its code.
                Analytics.track(
                    "Edit PDF fail",
                    EventParams.of("error", if (addFontsResponse.isConnectionError) "connection_error" else "http_${addFontsResponse.code}")
                )
                service.showErrorNotification(
                    retryIntent,
                    url,
                    message = getFormattedString(R.string.failed_to_import_s, name),
                    messageId = R.string.could_not_access_your_brand_kit
                )
            }

            return
        }

        // Show progress while the brand kit fonts are checked
        service.buildNotification(
            url,
            title = getFormattedString(R.string.checking_fonts_for_s, name),
            progress = if (fallbackAfterAddFonts) 90 else 80,
            ongoing = true
        )

        // The brand kit's fonts are loaded again. Only success or failure matters here, and the
        // returned assets are not read.
        val result = service.repository.fetchBrandKitAssets(
            BrandKitContext.USER_ASSETS,
            BrandKitAssetType.FONT,
            service,
            invalidateFirst = false
        )

        when {
            result.isSuccess -> {
                // Marks this URL as ready for submission before the import starts. The key
                // contains the URL, so each PDF has its own flag.
                prefs.putBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", true)
                service.startImport(prefs, userId, userToken, userHash, name, url, folderId, pageCount, format, retryIntent, presentFonts, unsafeFonts)
            }
            else -> {
                Analytics.track("Edit PDF fail", EventParams.of("error", "asset_fonts_inaccessible"))
                service.showErrorNotification(
                    retryIntent,
                    url,
                    message = getFormattedString(R.string.failed_to_import_s, name),
                    messageId = R.string.could_not_access_your_brand_kit
                )
            }
        }
    }
}

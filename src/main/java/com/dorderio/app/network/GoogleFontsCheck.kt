/*
 * Handles a font loading failure based on the network flag it is given. When the network is
 * available, it logs the failure and falls back to onClientRenderingFailed; otherwise it shows the
 * fonts error for requestId.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.core.base.getString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.pdf.R

internal class GoogleFontsCheck(
    private val service: DownloadProjectService,
    private val intent: Intent,
    private val requestId: String
) : (Boolean) -> Unit {
    override fun invoke(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            ErrorReporter.logError("Unable to load Google fonts")

            service.onClientRenderingFailed(intent)
        } else
            service.showError(intent, requestId, getString(R.string.could_not_access_google_fonts))
    }
}

/*
 * Reports a failed project download through the service's error display, using a message formatted
 * with the project title.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.core.base.getFormattedString
import com.dorderio.pdf.R

/**
 * Notify the user that downloading the project failed.
 */
suspend fun showDownloadFailure(service: DownloadProjectService, intent: Intent, requestId: String, project: Project) {
    service.showError(intent, requestId, getFormattedString(R.string.failed_to_download_s, project.title))
}

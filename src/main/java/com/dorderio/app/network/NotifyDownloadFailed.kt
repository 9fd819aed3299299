/*
 * Shows the service's download error for a project, with the project title formatted into the
 * failed-to-download message.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.core.base.formatString
import com.dorderio.pdf.R

private suspend fun notifyDownloadFailed(
    service: DownloadProjectService,
    intent: Intent,
    requestId: String,
    p: Project
) = service.showError(
    intent,
    requestId,
    formatString(R.string.failed_to_download_s, p.title)
)

package com.dorderio.app.network

import com.dorderio.core.base.getStringResource

class PingDownloadResumer(private val url: String) {
    // index is a string resource id for the progress text
    suspend fun resumeWithIndex(service: DownloadProjectService, index: Int) {
        // Indeterminate and ongoing, because only a status text is shown and no percentage.
        service.notifyProgress(
            url = url,
            text = getStringResource(index),
            indeterminate = true,
            ongoing = true
        )
    }
}

/*
 * Forwards a finished upload's new URL to the service with the path, name, page count and intent
 * captured at construction.
 */
package com.dorderio.app.network

import android.content.Intent

class UploadedUrlCallback(
    private val service: PdfUploadService,
    private val path: String,
    private val name: String,
    private val pages: Int,
    private val intent: Intent
) : (String) -> Unit {

    override fun invoke(newUrl: String) {
        service.handleUploadedPdfWithDefaults(newUrl, path, name, pages, intent)
    }

}

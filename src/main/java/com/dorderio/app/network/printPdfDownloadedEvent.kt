/*
 * Posts a print-PDF-downloaded event carrying the download's print order.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event

suspend fun printPdfDownloadedEvent(onDownload: OnDownload) {
    Event("cmdPrintPdfDownloaded", onDownload.printOrder).post()
}

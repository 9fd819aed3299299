/*
 * Posts a failure event; a null onDownload or printOrder reports a file download.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event

suspend fun downloadFailedEvent(onDownload: OnDownload?) {
    Event(if (onDownload?.printOrder != null) "cmdPrintPdfDownloadFail" else "cmdFileDownloadFail").post()
}

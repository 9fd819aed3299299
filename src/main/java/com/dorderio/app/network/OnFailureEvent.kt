/*
 * Builds and sends one failure event for a download, choosing its command from the download's
 * state and attaching a retryable status only when a url is known.
 */
package com.dorderio.app.network

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction

fun onFailureEvent(onDownload: OnDownload?, firmwareError: Boolean, url: String?, errorMessage: String?) {
    Event(
        when {
            // A download tied to a print order reports as a print failure, and this check wins
            // over firmwareError.
            onDownload?.printOrder != null -> "cmdPrintPdfDownloadFail"
            firmwareError -> "cmdFileDownloadFail"
            else -> "cmdFileDownloadFail"
        },
        url,
        fileStatus = url?.let {
            // A null url leaves the status null; otherwise the status carries the error message
            // and offers RETRY.
            ConversionStatus(
                "cmdFileDownloadFail",
                url,
                0,
                100,
                false,
                false,
                errorMessage,
                FileAction.RETRY
            )
        }
    ).send()
}

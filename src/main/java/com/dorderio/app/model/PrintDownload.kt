package com.dorderio.app.model

/**
 * The state of a print order's PDF download: the data of the cmdPrintPdfDownloadProgress and
 * cmdPrintPdfDownloadFail events that the print proof step shows.
 */
class PrintDownload {
    /** The text shown while the PDF is prepared. */
    var progressMessage: String? = null

    /** Where the PDF is fetched from. */
    var url: String? = null

    /** What the user can do about a failed download. */
    var action: FileAction? = null

    var errorMessage: String? = null
}

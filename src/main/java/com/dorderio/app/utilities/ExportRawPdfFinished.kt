/*
 * Reports a finished raw PDF export by posting a done status event with an open action, then
 * optionally asking the user to rate the app.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.pdf.R
import java.io.File

internal val exportRawPdfFinished = fun ToolbarActivity.(
    uri: String,
    pdfWithOptions: File,
    showRating: Boolean
) {
    val msg = "${getString(R.string.finished)}\n${pdfWithOptions.name}"
    // The status uses the uri as its id, and its one output path is sent as a JSON string array.
    Event(
        "cmdFileDownloaded",
        ConversionStatus(
            "cmdFileDownloaded",
            id = uri,
            progress = 0,
            secondaryProgress = 100,
            loading = false,
            done = true,
            message = msg,
            buttonAction = FileAction.OPEN,
            filePaths = gson.toJson(listOf(pdfWithOptions.path), StringListTypeToken().type)
        )
    ).post()

    // This runs after posting, so the status goes out before any rating dialog.
    if (showRating)
        askForRating()
}

/** Asks the user to rate the app. */
fun ToolbarActivity.askForRating() = showDialogScreen(com.dorderio.app.DialogScreen.RATE_APP)

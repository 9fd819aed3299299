package com.dorderio.app.fragments

import android.content.DialogInterface
import design.studio.app.network.Request

class RetryClickHandler(val dialog: ConnectionErrorDialog) {

    /**
     * Progress is shown here and hidden by ConnectionRetryPing or by the project creation that
     * follows.
     */
    fun onRetry(di: DialogInterface) {
        with(dialog.creation.templates) {
            showProgress()
            Request<String>(activity, "https://www.google.com", data = "", callback = ConnectionRetryPing(this@RetryClickHandler)::onPingResult)
        }
    }
}

/*
 * Handles retry: shows progress, pings Google and hands the reply to a ConnectionRetryPing, which
 * reaches back through this handler's dialog.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.network.FirestarterK

class RetryClickHandler(val dialog: ConnectionErrorDialog) {

    fun onRetry(di: DialogInterface) {
        with(dialog.creation.templates) {
            showProgress()
            FirestarterK<String>(endpoint = "", env = "https://www.google.com", completion = ConnectionRetryPing(this@RetryClickHandler)::onPingResult)
        }
    }
}

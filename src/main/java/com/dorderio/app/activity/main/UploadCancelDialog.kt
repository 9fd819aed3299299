/*
 * Fills a cancel-or-wait alert for a photo upload. Waiting only records the choice. Cancelling
 * records the choice, sends the cmdPhotoUploadCancel event and then calls the supplied onCancel
 * callback.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Analytics

import com.dorderio.core.util.AlertBuilder

class UploadCancelDialog(
    private val activity: EdgelessEditorActivity,
    private val onCancel: () -> Unit
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(dialogBuilder: AlertBuilder<AlertDialog>) = setupUploadDialog(dialogBuilder)
    fun setupUploadDialog(dialogBuilder: AlertBuilder<AlertDialog>) {
        dialogBuilder.apply {
            // Analytics labels are prefixed with the activity's log tag, for example "<tag>:
            // Cancel or wait? Chose wait".
            positiveButton(com.dorderio.pdf.R.string.wait) { Analytics.track("${this@UploadCancelDialog.activity.logTag}: Cancel or wait? Chose wait") }
            negativeButton(android.R.string.cancel) {
                Analytics.track("${this@UploadCancelDialog.activity.logTag}: Cancel or wait? Chose cancel")
                // The event is sent before onCancel runs.
                Event("cmdPhotoUploadCancel").send(0L)
                onCancel()
            }
        }
    }
}

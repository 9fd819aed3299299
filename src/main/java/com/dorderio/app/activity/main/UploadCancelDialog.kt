package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Analytics

import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.AppCompatAlertBuilder

class UploadCancelDialog(
    private val activity: EdgelessEditorActivity,
    private val onCancel: () -> Unit
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(dialogBuilder: AlertBuilder<AlertDialog>) = setupUploadDialog(dialogBuilder)
    fun setupUploadDialog(dialogBuilder: AlertBuilder<AlertDialog>) {
        (dialogBuilder as AppCompatAlertBuilder).apply {
            // Choosing wait only logs the choice.
            c(com.dorderio.pdf.R.string.wait) { Analytics.track("${this@UploadCancelDialog.activity.logTag}: Cancel or wait? Chose wait") }
            a(android.R.string.cancel) {
                Analytics.track("${this@UploadCancelDialog.activity.logTag}: Cancel or wait? Chose cancel")
                // The cancel event goes out before onCancel runs.
                Event("cmdPhotoUploadCancel").send(0L)
                onCancel()
            }
        }
    }
}

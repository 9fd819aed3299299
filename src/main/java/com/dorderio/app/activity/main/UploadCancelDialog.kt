package com.dorderio.app.activity.main

import android.support.v7.app.AlertDialog

import shared.lib.app.model.Event
import shared.lib.app.utilities.Analytics

import s.a.a.a_2
import s.a.a.a.a.g_2

class UploadCancelDialog(
    private val activity: EdgelessEditorActivity,
    private val onCancel: () -> Unit
) : (a_2<AlertDialog>) -> Unit {
    override fun invoke(dialogBuilder: a_2<AlertDialog>) = setupUploadDialog(dialogBuilder)
    fun setupUploadDialog(dialogBuilder: a_2<AlertDialog>) {
        (dialogBuilder as g_2).apply {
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

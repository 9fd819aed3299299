/*
 * Adds only an OK positive button, handled by OnDownloadOk, to the given dialog builder.
 */
package com.dorderio.app.fragments

import androidx.appcompat.app.AlertDialog

import com.dorderio.core.util.AlertBuilder

object OnDownloadDialog : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(dialog: AlertBuilder<AlertDialog>) {
        dialog.positiveButton(android.R.string.ok, OnDownloadOk)
    }
}

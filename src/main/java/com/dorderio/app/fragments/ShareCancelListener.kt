package com.dorderio.app.fragments

import android.content.DialogInterface

/**
 * A single stateless instance shared by every share dialog.
 */
internal object ShareCancelListener : (DialogInterface) -> Unit {
    // Cancelling only closes the dialog.
    override fun invoke(dialog: DialogInterface) {}
}

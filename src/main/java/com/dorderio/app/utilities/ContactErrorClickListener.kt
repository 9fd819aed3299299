/*
 * Wraps a no-argument callback as a dialog handler that ignores the dialog passed in.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private class ContactErrorClickListener(private val onContactClick: () -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        onContactClick()
    }
}

/*
 * A single shared object that serves as a dialog callback; invoking it forwards the dialog to
 * dismissLicense.
 */
package com.dorderio.app.fragments.create

import android.content.DialogInterface

internal object SelectDismissLicense : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dismissLicense(dialog)
    }

    private fun dismissLicense(dialog: DialogInterface) {
    }
}

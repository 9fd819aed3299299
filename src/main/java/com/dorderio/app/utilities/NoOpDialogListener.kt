/*
 * Dialog callback that ignores its dialog. ConfigureAlert installs it for dismiss.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object NoOpDialogListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Do nothing
    }
}

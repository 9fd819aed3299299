/*
 * Dialog callback that ignores its dialog. ConfigureProceedDialog installs it for cancel.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object DialogCancelListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Do nothing
    }
}

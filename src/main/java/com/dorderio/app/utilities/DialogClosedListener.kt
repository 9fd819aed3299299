/*
 * Dialog callback that ignores its dialog. ConfigureAcceptDialog installs it for cancel.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object DialogClosedListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Do nothing
    }
}

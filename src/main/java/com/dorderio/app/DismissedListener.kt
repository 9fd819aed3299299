/*
 * Dialog callback that does nothing when invoked with the dialog.
 */
package com.dorderio.app

import android.content.DialogInterface

internal object DismissedListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

/*
 * Dialog click callback that does nothing when the dialog is cancelled.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object CancelClickListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {

    }
}

/*
 * A dialog click handler that ignores the dialog and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object CancelClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { }
}

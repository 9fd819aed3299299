/*
 * Holds a dialog callback that takes the dialog and does nothing with it.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

object NoOpDialogClickListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

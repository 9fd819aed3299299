/*
 * A dialog callback that ignores the click; it serves as the negative-button handler.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface

object NoOpDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = Unit
}

/*
 * A dialog callback that receives the dialog and does nothing with it.
 */
package com.dorderio.app.fragments.create

import android.content.DialogInterface

object CheckHasFormatsDialogAction : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Do nothing.
    }
}

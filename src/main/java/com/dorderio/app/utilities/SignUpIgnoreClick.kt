/*
 * Dialog click handler whose invoke ignores the dialog and does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object SignUpIgnoreClick : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
    }
}

/*
 * Dialog callback whose invoke ignores the dialog and does nothing.
 */
package com.dorderio.app.model

import android.content.DialogInterface

internal object DoNothing : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

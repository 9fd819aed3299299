/*
 * A dialog callback that ignores the dialog it receives and does nothing.
 */
package com.dorderio.app.activity

import android.content.DialogInterface

internal object SubmitFailCancelListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) { }
}

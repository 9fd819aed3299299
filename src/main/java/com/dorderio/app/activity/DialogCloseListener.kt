/*
 * No-op dialog listener that ignores the dialog it receives.
 */
package com.dorderio.app.activity

import android.content.DialogInterface

internal object DialogCloseListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = Unit
}

/*
 * A no-op dialog callback, used by ConfigureAlert as the dismiss listener.
 */
package com.dorderio.app

import android.content.DialogInterface

object IgnoreDialogListener : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) = ignore(it)

    private fun ignore(it: DialogInterface) {}
}

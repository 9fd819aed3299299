/*
 * A dialog callback that does nothing with the dialog it receives.
 */
package com.dorderio.app

import android.content.DialogInterface

internal object IgnoreBannedListener : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) = ignore(it)

    private fun ignore(it: DialogInterface) {}
}

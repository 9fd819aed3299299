/*
 * Dialog click callback that ignores its dialog argument and does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object DismissClickListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

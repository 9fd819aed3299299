/*
 * Dialog click callback with an empty body, so clicking it does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object IgnoreClickListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {

    }
}

/*
 * Click handler for that OK button, which ignores the dialog and does nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object ShowErrorOkListener {

    fun onOkClicked(@Suppress("UNUSED_PARAMETER") di: DialogInterface) {}
}

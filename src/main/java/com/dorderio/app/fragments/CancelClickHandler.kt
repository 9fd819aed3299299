/*
 * Gives a dialog's cancel button a callback that does nothing.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

object CancelClickHandler {

    fun onCancel(di: DialogInterface) = Unit
}

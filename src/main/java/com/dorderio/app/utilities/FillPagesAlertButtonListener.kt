package com.dorderio.app.utilities

import android.content.DialogInterface

// The button only dismisses the dialog; nothing else to do.
object FillPagesAlertButtonListener : (DialogInterface) -> Unit {
    /**
     * Stateless singleton, so one instance serves every alert built with it.
     */
    override operator fun invoke(it: DialogInterface) = Unit
}

/*
 * Dialog click handler that accepts the dialog and deliberately does nothing with it.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

internal object DoNothingClick : (@ParameterName("dialog") DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = doNothing(dialog)
    fun doNothing(dialog: DialogInterface) { }
}

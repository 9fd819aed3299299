/*
 * Empty dialog action, used for the OK button in the edit-text dialog setup.
 */
package com.dorderio.core.util

import android.content.DialogInterface

object EDIT_TEXT_POSITIVE_ACTION : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) { }
}

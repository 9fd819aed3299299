/*
 * Stateless dialog callback that ignores the dialog passed in.
 */
package com.dorderio.app.fragments.template

import android.content.DialogInterface

object CancelClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Do nothing
    }
}

/*
 * Dialog dismiss callback that deliberately does nothing when the dialog closes.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface

object GifEditingDialogDismissed : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

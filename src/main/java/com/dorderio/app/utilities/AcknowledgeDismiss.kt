/*
 * Dismiss callback for a dialog that does nothing when called.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object AcknowledgeDismiss : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

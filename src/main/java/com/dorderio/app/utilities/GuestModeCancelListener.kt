package com.dorderio.app.utilities

import android.content.DialogInterface

/**
 * A single shared instance can be passed as the cancel handler.
 */
object GuestModeCancelListener : Function1<DialogInterface, Unit> {
    // Nothing to do when the guest mode dialog is dismissed
    override fun invoke(it: DialogInterface) {}
}

package com.dorderio.app.utilities

import android.content.DialogInterface

/**
 * Stateless singleton accepted wherever a (DialogInterface) -> Unit callback is expected.
 */
internal object BrandKitDismissListener : Function1<DialogInterface, Unit> {
    // Closing the dialog needs no further action
    override fun invoke(it: DialogInterface) {}
}

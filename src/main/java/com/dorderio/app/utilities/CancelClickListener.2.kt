package com.dorderio.app.utilities

import android.content.DialogInterface

/**
 * Stateless no-op cancel handler, so one shared instance serves every dialog.
 */
private object CancelClickListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
    }
}

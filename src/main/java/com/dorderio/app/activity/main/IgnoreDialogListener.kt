package com.dorderio.app.activity.main

import android.content.DialogInterface

/**
 * A no-op handler that dialog buttons can take as a function reference.
 */
object IgnoreDialogListener {
    fun ignoreDialog (di: DialogInterface) {
        // Nothing to do beyond the dialog closing itself
    }
}

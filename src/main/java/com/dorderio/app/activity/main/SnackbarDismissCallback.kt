/*
 * When the snackbar is dismissed, clears the activity's reference to it and unregisters itself, so
 * it is not called again.
 */
package com.dorderio.app.activity.main

import com.google.android.material.snackbar.Snackbar

class SnackbarDismissCallback(private val activity: DesignEditorActivity) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        activity.snackbar = null
        transientBottomBar?.removeCallback(this)
    }
}

/*
 * When the error dialog is dismissed, this calls the loading dialog's onDismiss with null.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class OnErrorDismiss(private val activity: EditProfileActivity) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        activity.loadingDialog.onDismiss(null)
    }
}

/*
 * Shows an alert dialog on the current activity whose message is the raw license JSON from
 * NativeLicense.
 */
@file:JvmName("PSPDFKitInfoDialog")

package com.pspdfkit.internal.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.utilities.ActivityContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun showPSPDFInfoDialog(): Boolean {
    // Without an activity, nothing is shown and false is returned.
    val activity = ActivityContextProvider.getActivityContext() ?: return false
    // The dialog is built and shown on the main thread, so this function may be called from any
    // thread.
    CoroutineScope(Dispatchers.Main).launch {
        AlertDialog.Builder(activity)
            .setTitle("PSPDFKit for Android 2024.4.0")
            .setMessage(NativeLicense.rawJsonString())
            .setPositiveButton(activity.getText(R.string.pspdf__ok), null)
            .create()
            .show()
    }
    // True means only that the dialog was queued, not that it is already visible.
    return true
}

/*
 * Dialog callback that does nothing when invoked and leaves the dialog as is.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object SettingsActivityHasActiveIabSubscriptionDismiss : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }
}

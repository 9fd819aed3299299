/*
 * Dialog callback that ignores the dialog argument and opens subscription management from the
 * given settings activity.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.manageSubscriptions

class SettingsActivityHasActiveIabSubscriptionConfirm(private val activity: SettingsActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.manageSubscriptions()
    }
}

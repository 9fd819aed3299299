/*
 * Dialog click handler that opens the upgrade flow with a fixed label, leaving the main activity
 * running.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.openUpgrade

internal class MainActivityShowExpiryNotice(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        activity.openUpgrade("Use after expiry")
    }
}

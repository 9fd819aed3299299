/*
 * Dialog click handler that launches SettingsActivity and then finishes the main activity as the
 * follow-up step.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.newIntentForClass

internal class MainActivityOpenSettings(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        activity.launchActivity(activity.newIntentForClass<SettingsActivity>(), then = MainActivityFinishAfterSettings(activity))
    }
}

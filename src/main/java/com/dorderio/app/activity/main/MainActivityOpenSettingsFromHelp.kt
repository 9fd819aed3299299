/*
 * Dialog click handler, used from the help dialog, that launches SettingsActivity and then
 * finishes the main activity afterwards.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.newIntentForClass

internal class MainActivityOpenSettingsFromHelp(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        activity.launchActivity(activity.newIntentForClass<SettingsActivity>(), then = MainActivityFinishAfterSettingsFromHelp(activity))
    }
}

package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.newIntentForClass

internal class MainActivityOpenSettings(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        // Once settings is dismissed, the main activity finishes instead of returning here.
        activity.startActivityThen(activity.newIntentForClass<SettingsActivity>(), onDismiss = MainActivityFinishAfterSettings(activity))
    }
}

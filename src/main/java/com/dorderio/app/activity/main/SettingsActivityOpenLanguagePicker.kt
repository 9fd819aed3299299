package com.dorderio.app.activity.main

import com.dorderio.app.DialogScreen
import kotlin.jvm.internal.Ref

/**
 * Opens the language picker unless a language is still loading.
 */
internal class SettingsActivityOpenLanguagePicker(
    private val languageLoading: Ref.BooleanRef,
    private val activity: SettingsActivity,
) : () -> Unit {
    override fun invoke() {
        // Taps while a language is loading are dropped, not queued; nothing reopens the picker
        // later.
        if (!languageLoading.element)
            activity.showDialogScreen(DialogScreen.LANGUAGE_PICKER)
    }
}

package com.dorderio.app.activity.main

import androidx.preference.Preference
import com.dorderio.app.model.Language
import kotlin.jvm.internal.Ref

/**
 * Shows the loaded [Language] in the language preference and clears [languageLoading].
 */
internal class SettingsActivitySetupPreferences3(
    private val changeLanguage: Preference?,
    private val languageLoading: Ref.BooleanRef,
) : (Language) -> Unit {
    override fun invoke(it: Language) {
        // A missing preference skips the summary, but the loading flag below is still reset.
        changeLanguage?.summary = it.nativeName
        // The flag is cleared even when the preference is null and no summary was set.
        languageLoading.element = false
    }
}

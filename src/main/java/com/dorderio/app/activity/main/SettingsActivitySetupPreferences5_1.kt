package com.dorderio.app.activity.main

import androidx.preference.Preference
import com.dorderio.app.model.Language
import kotlin.jvm.internal.Ref

/**
 * Shows the loaded [Language] in the language preference and clears [languageLoading].
 */
internal class SettingsActivitySetupPreferences5_1(
    private val changeLanguage: Preference?,
    private val languageLoading: Ref.BooleanRef,
) : (Language) -> Unit {
    override fun invoke(it: Language) {
        changeLanguage?.summary = it.nativeName
        languageLoading.element = false
    }
}

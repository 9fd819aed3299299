package com.dorderio.app.activity.main

import com.dorderio.app.model.Language

/**
 * Shows a chosen language's native name and enables its picker button.
 */
internal class FetchUserDetailsLanguage(private val activity: EditProfileActivity) : (Language) -> Unit {
    override fun invoke(it: Language) {
        activity.languageField.text = it.nativeName
        activity.languageButton.isEnabled = true
    }
}

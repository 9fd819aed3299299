/*
 * Shows the received language's native name in the language field, then re-enables the language
 * button.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Language

internal class FetchUserDetailsLanguage(private val activity: EditProfileActivity) : (Language) -> Unit {
    override fun invoke(language: Language) {
        activity.languageField.text = language.nativeName
        activity.languageButton.isEnabled = true
    }
}

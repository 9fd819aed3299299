/*
 * Callback that writes the string form of each value it receives into the given preference's
 * summary.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference

class SettingsActivitySetupPreferencesSummary(private val preference: Preference) : (Any) -> Unit {
    override fun invoke(value: Any) {
        preference.summary = value.toString()
    }
}

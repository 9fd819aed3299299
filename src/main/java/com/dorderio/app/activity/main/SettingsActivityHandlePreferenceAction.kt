package com.dorderio.app.activity.main

/**
 * Callback from [SettingsActivity.setupPreferences] that forwards to the activity.
 */
internal class SettingsActivityHandlePreferenceAction(
    private val activity: SettingsActivity,
) : () -> Unit {
    /**
     * Takes no arguments; every call forwards straight to handlePreferenceAction on the activity.
     */
    override fun invoke() {
        activity.handlePreferenceAction()
    }
}

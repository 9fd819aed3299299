package com.pspdfkit.ui.settings

/**
 * Used to set the switch listener item identifying the snap to point setting.
 */
internal class SettingsSnapToPointListener(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState
) : (Boolean) -> Unit {

    override fun invoke(check: Boolean) {
        // The flag is set on the result of copy(), not on settingsState.options, and that result
        // goes to updateOptions.
        val newOptions = settingsState.options.copy()
        newOptions.snapToPoint = check
        updateOptions(newOptions)
    }
}

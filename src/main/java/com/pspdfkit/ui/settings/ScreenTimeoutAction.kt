package com.pspdfkit.ui.settings

import kotlin.jvm.functions.Function1

/**
 * This class sets the screen timeout setting when its switch is toggled.
 * Then calls `updateOptions`
 *
 * @param updateOptions Take `SettingsOptions` and update them.
 * @param settingsState Represents state of settings.
 */
internal class ScreenTimeoutAction(
    val updateOptions: (SettingsOptions) -> Unit,
    val settingsState: SettingsState,
) : Function1<Boolean, Unit> {

  /**
   * Each toggle starts from the current options, so repeating the same checked value gives the
   * same result.
   */
  override fun invoke(checked: Boolean) {
    // Checked keeps the screen on indefinitely, unchecked disables the timeout override.
    settingsState.options.copy().also {
      // Long.MAX_VALUE is the largest timeout a Long can hold.
      it.screenTimeoutMillis = if (checked) Long.MAX_VALUE else 0
      updateOptions.invoke(it)
    }
  }

}

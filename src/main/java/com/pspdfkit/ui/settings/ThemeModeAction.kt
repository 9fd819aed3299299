package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.theming.ThemeMode
import kotlin.jvm.functions.Function0

/**
 * This class applies the selected `themeMode` to a copy of the current settings and calls `updateOptions`.
 *
 * @param updateOptions Take `SettingsOptions` and update them.
 * @param settingsState Represents state of settings.
 * @param themeMode The theme mode to apply.
 */
internal class ThemeModeAction(val updateOptions: (SettingsOptions) -> Unit, val settingsState: SettingsState, val themeMode: ThemeMode) : Function0<Unit> {

  /**
   * Implementing Function0<Unit> lets this action be passed wherever a () -> Unit handler is
   * expected.
   */
  override fun invoke()  = applyThemeMode()

  /**
   * Copies the current `SettingsOptions`, sets the selected `ThemeMode` on the copy
   * and passes it to `updateOptions`.
   */
  private fun applyThemeMode(){
    // The theme is set on the result of copy(), and this class never assigns
    // settingsState.options.
    settingsState.options.copy().also {
      it.themeMode = themeMode
      updateOptions.invoke(it)
    }
  }

}

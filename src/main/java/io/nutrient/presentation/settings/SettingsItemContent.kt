/*
 * Draws one settings-list block with a theme picker and a keep-screen-on switch, each shown only
 * when its SettingsMenuItemType is in menuItems. Current values are read from store.options on
 * every composition. A user action never changes the store directly: a companion helper copies the
 * options, sets the one changed value and passes the result to onSettingsChange. The screen-awake
 * state is encoded in the keep-screen-on timeout, so reading and writing must agree on
 * Long.MAX_VALUE.
 */
package io.nutrient.presentation.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontFamily
import com.pspdfkit.compose.theme.SettingsColorScheme
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.B
import com.pspdfkit.internal.utilities.S

class SettingsItemContent(
    private val menuItems: Set<SettingsMenuItemType>,
    private val verticalPadding: Dp,
    private val store: SettingsStore,
    private val onSettingsChange: (SettingsOptions) -> Unit,
    private val context: Context,
    private val density: Density,
    private val colorScheme: SettingsColorScheme,
    private val fontFamily: FontFamily,
) {

    @Composable
    fun renderItem(scope: LazyItemScope) {
        // An empty set returns before anything is emitted, so neither the column nor the trailing
        // divider appears.
        if (menuItems.isEmpty()) return

        Column(
            modifier = Modifier.padding(vertical = verticalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (SettingsMenuItemType.THEME in menuItems) {
                // Only DEFAULT picks the default label; every other ThemeMode shows the night
                // label.
                val themeTitleText = if (store.options.themeMode() == ThemeMode.DEFAULT) {
                    com.pspdfkit.R.string.pspdf__settings_menu_default
                } else {
                    com.pspdfkit.R.string.pspdf__settings_menu_night
                }
                Row(
                    modifier = Modifier.padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the text column take the row's free width, which pushes the
                    // theme buttons to the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        val marginDimen = context.resources.getDimension(
                            com.pspdfkit.R.dimen.pspdf__settings_mode_section_title_margin_bottom,
                        )
                        // verticalPadding is also used as the horizontal inset here, so the title
                        // lines up with the subtitle below it.
                        Text(
                            modifier = Modifier.padding(
                                start = verticalPadding,
                                end = verticalPadding,
                                bottom = S.b(marginDimen, density),
                            ),
                            text = B.a(context, com.pspdfkit.R.string.pspdf__settings_menu_theme),
                            color = colorScheme.titleTextColor,
                            fontSize = 16.sp,
                            fontFamily = fontFamily,
                        )
                        Text(
                            modifier = Modifier.padding(horizontal = verticalPadding),
                            text = B.a(context, themeTitleText),
                            color = colorScheme.labelTextColor,
                        )
                    }

                    // One button is built per ThemeMode entry, in declaration order; the DEFAULT
                    // entry gets the default icon and any other entry gets the night icon.
                    ThemeMode.entries.forEach {
                        val themeModeIcon = if (ThemeMode.DEFAULT == it) {
                            com.pspdfkit.R.drawable.pspdf__ic_settings_default_theme2
                        } else {
                            com.pspdfkit.R.drawable.pspdf__ic_settings_night_theme2
                        }

                        // Exactly the entry equal to the stored mode gets the selected resource;
                        // all other entries get the not-selected one.
                        val selectedResource = if (store.options.themeMode() == it) {
                            com.pspdfkit.R.drawable.pspdf__ic_settings_selected_circular
                        } else {
                            com.pspdfkit.R.drawable.pspdf__ic_settings_not_selected_circular
                        }

                        // The 48dp box is larger than the 40dp button so the selection indicator
                        // drawn after it in the same box can sit around the icon.
                        Box(
                            modifier = Modifier.size(48.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            IconButton(
                                modifier = Modifier.size(40.dp),
                                onClick = { applyThemeMode(onSettingsChange, store, it) },
                            ) {
                                ThemeModeIcon(themeModeIcon)
                            }

                            themeSelectedIndicator(selected = selectedResource)
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
            }

            // The 24dp gap depends only on an exact count of two entries; a set of one or three
            // gets no gap.
            if (menuItems.size == 2) {
                Spacer(modifier = Modifier.height(24.dp))
            }

            if (SettingsMenuItemType.SCREEN_AWAKE in menuItems) {
                // Only a timeout of exactly Long.MAX_VALUE counts as on; 0 or any finite timeout
                // shows the switch as off.
                val isScreenAwake = store.options.keepScreenOnTimeout() == Long.MAX_VALUE
                keepScreenOnSwitch(
                    isOn = isScreenAwake,
                    titleRes = com.pspdfkit.R.string.pspdf__settings_menu_keep_screen_on,
                    verticalPadding,
                    keepScreenOnChanged = {
                        applyKeepScreenOn(onSettingsChange, store, it)
                    },
                )
            }
        }

        // The divider sits outside the column, so it is not affected by verticalPadding and is
        // drawn whenever menuItems is non-empty.
        settingsDivider()
    }

    companion object {

        /**
         * Maps the switch to a timeout: on writes Long.MAX_VALUE and off writes 0, which
         * renderItem reads back as on and off.
         */
        private fun applyKeepScreenOn(
            onSettingsChange: (SettingsOptions) -> Unit,
            store: SettingsStore,
            keepScreenOn: Boolean,
        ) {
            // The setter is called on the result of copy() rather than on store.options, and the
            // new options reach the app only through onSettingsChange.
            val newOptions = store.options.copy()
            newOptions.setKeepScreenOnTimeout(timeout = if (keepScreenOn) Long.MAX_VALUE else 0)
            onSettingsChange(newOptions)
        }

        /**
         * Sends options that differ from the stored ones only in the theme mode; picking the mode
         * already selected still calls onSettingsChange.
         */
        private fun applyThemeMode(
            onSettingsChange: (SettingsOptions) -> Unit,
            store: SettingsStore,
            themeMode: ThemeMode,
        ) {
            val newOptions = store.options.copy()
            newOptions.setThemeMode(theme = themeMode)
            onSettingsChange(newOptions)
        }
    }
}

/*
 * Draws the miscellaneous settings block for a lazy list: a theme picker row and a keep-screen-on
 * switch, each shown only when its type is in miscSectionSet. Both controls read the current
 * choices from settingsState.options and pass updateOptions together with settingsState to their
 * handlers, ThemeModeClick and KeepScreenOnListener. The class is itself a composable item lambda:
 * the list calls invoke with its item scope, and the constructor values fix the layout, colours
 * and fonts used.
 */
package com.pspdfkit.ui.settings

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.ImageView
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

/**
 * Used to set list items identifying all the options in the misc section.
 */
internal class SettingsMiscSectionItem(
    private val miscSectionSet: Set<SettingsMenuItemType>,
    private val windowPadding: Float,
    private val theme: SettingsThemeConfiguration,
    private val settingsState: SettingsState,
    private val context: Context,
    private val density: Density,
    private val titleFontFamily: FontFamily,
    private val updateOptions: (SettingsOptions) -> Unit
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override operator fun invoke(item: LazyItemScope) {
        // An empty set renders nothing at all, not even the trailing divider.
        if (miscSectionSet.isNotEmpty()) {
            Column(modifier = Modifier.padding(vertical = windowPadding.dp), verticalArrangement = Arrangement.Top) {
                if (miscSectionSet.contains(SettingsMenuItemType.THEME)) {
                    Row(modifier = Modifier.padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            // The subtitle reads "default" only when the current mode is DEFAULT;
                            // every other mode shows the night label.
                            val labelText = if (settingsState.options.themeMode == ThemeMode.DEFAULT) R.string.pspdf__settings_menu_default else R.string.pspdf__settings_menu_night
                            // Resources.getDimension returns pixels, so the value is converted
                            // through density before it is applied as dp padding.
                            val titleBottomPadding: Float = pxToDp(context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom), density)
                            Text(
                                text = LocalizationUtils.getString(context, R.string.pspdf__settings_menu_theme),
                                modifier = Modifier.padding(
                                    start = windowPadding.dp,
                                    end = windowPadding.dp,
                                    bottom = titleBottomPadding.dp
                                ),
                                color = Color(theme.titleTextColor),
                                fontSize = 16.sp,
                                fontFamily = titleFontFamily
                            )
                            Text(
                                text = LocalizationUtils.getString(context, labelText),
                                modifier = Modifier.padding(horizontal = windowPadding.dp),
                                color = Color(theme.labelTextColor)
                            )
                        }
                        // Adds one button per ThemeMode entry, in declaration order. DEFAULT gets
                        // the default icon and every other entry gets the night icon, followed by
                        // an 8dp gap.
                        ThemeMode.entries.forEach { mode ->
                            val iconId = if (ThemeMode.DEFAULT == mode) R.drawable.pspdf__ic_settings_default_theme2 else R.drawable.pspdf__ic_settings_night_theme2
                            // Only the entry equal to the current themeMode gets the selected
                            // circular background, so exactly one button looks chosen.
                            val backgroundState: Int = if (settingsState.options.themeMode == mode) R.drawable.pspdf__ic_settings_selected_circular else R.drawable.pspdf__ic_settings_not_selected_circular
                            // The 48dp box centres the 40dp button and the background image on top
                            // of each other. The image is declared after the button, so it is
                            // drawn over it.
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                // The click handler receives the mode of this iteration, so each
                                // button is bound to its own entry.
                                IconButton(
                                    modifier = Modifier.size(40.dp),
                                    onClick = ThemeModeClick(updateOptions, settingsState, mode)
                                ) { ThemeModeIconContent(iconId)() }
                                ImageView(imageRes = backgroundState)
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }
                // Only a set of exactly two types, such as THEME plus SCREEN_AWAKE, gets the 24dp
                // gap between the rows. A set with one type gets no gap.
                if (miscSectionSet.size == 2) {
                    Spacer(modifier = Modifier.height(24.dp))
                }
                if (miscSectionSet.contains(SettingsMenuItemType.SCREEN_AWAKE)) {
                    // The switch shows as on only when screenTimeoutMillis equals Long.MAX_VALUE.
                    // Any finite timeout, for example 30000, shows it off.
                    SettingsFieldWithSwitch(settingsState.options.screenTimeoutMillis == Long.MAX_VALUE,
                        R.string.pspdf__settings_menu_keep_screen_on,
                        theme,
                        windowPadding.dp,
                        onCheckedChange = KeepScreenOnListener(updateOptions, settingsState)
                    )
                }
            }
            // The divider sits outside the column, so it is not affected by the vertical window
            // padding. It still appears only when the set is non-empty.
            SettingsDivider(theme)
        }
    }
}

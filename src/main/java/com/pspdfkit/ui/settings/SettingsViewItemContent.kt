/*
 * Renders one lazy-list item of the settings sheet. For each entry in pageSectionSet it shows a
 * localized title, a label built from the current settings, and a row of icon buttons for that
 * section's choices, then one divider under all sections. A button click takes a copy of
 * settingsState.options, changes one field on it and hands it to updateOptions. Choosing a scroll
 * mode also resets the layout mode to AUTO, and non-AUTO layout buttons are enabled only under
 * PER_PAGE scrolling.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.getTitle
import kotlin.jvm.functions.Function3

/**
 * Holds everything the item needs while being drawn. windowPadding is used as a dp value for both
 * the vertical padding around the list and the horizontal padding of the texts. The class is
 * invoked as a function taking the item scope, the composer and an int flag value.
 */
private class SettingsViewItemContent(
    val pageSectionSet: Set<SettingsMenuItemType>,
    val windowPadding: Float,
    val theme: SettingsThemeConfiguration,
    val context: Context,
    val density: Density,
    val titleFontFamily: FontFamily?,
    val settingsState: SettingsState,
    val updateOptions: (SettingsOptions) -> Unit
) : Function3<LazyItemScope, Composer?, Int, Unit> {

    /**
     * The body is drawn only when the skip check below fails, and the trace events wrap the
     * drawing only while a trace is running.
     */
    @Composable
    override fun invoke(p0: LazyItemScope, p1: Composer?, p2: Int) {
        // When the bits of p2 under mask 81 equal 16 and the composer reports it is skipping,
        // nothing is re-drawn and the composer jumps to the end of the group. p1 is dereferenced
        // only when the first test holds.
        if ((p2 and 81) == 16 && p1!!.skipping) {
            p1.skipToGroupEnd()
        } else {
            // The start event here is paired with the end event at the bottom of the method under
            // the same isTraceInProgress condition.
            if (isTraceInProgress()) {
                traceEventStart(
                    1440847252,
                    p2,
                    -1,
                    "com.pspdfkit.ui.settings.SettingsView.<anonymous>.<anonymous>.<anonymous> (SettingsView.kt:139)"
                )
            }

            // With an empty set nothing is drawn, not even the divider.
            if (pageSectionSet.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .padding(vertical = windowPadding.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    // For a set of three sections, indices 0 and 1 get the extra bottom padding
                    // and index 2 does not.
                    for ((index, section) in pageSectionSet.withIndex()) {
                        // Sections other than the last one get extra spacing below them.
                        Row(
                            modifier = Modifier
                                .let { if (index != pageSectionSet.size - 1) it.padding(bottom = 24.dp) else it }
                                .padding(end = 8.dp),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Weight 1 with fill takes all width the buttons leave over, so the
                            // buttons end up at the end of the row.
                            Column(
                                modifier = Modifier
                                    .weight(1f, true),
                                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                            ) {
                                // getDimension returns pixels, so the margin goes through pxToDp
                                // with the current density before it is used as a dp value.
                                val marginDp = pxToDp(context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom), density)

                                Text(
                                    text = LocalizationUtils.getString(context, section.getTitle()),
                                    fontSize = 16.sp,
                                    color = Color(theme.titleTextColor),
                                    fontFamily = titleFontFamily,
                                    modifier = Modifier.padding(start = windowPadding.dp, end = windowPadding.dp, bottom = marginDp.dp)
                                )

                                // The label comes from settingsState for this section, so it
                                // changes with the current options.
                                val label = LocalizationUtils.getString(context, settingsState.getLabel(section))
                                Text(
                                    text = label,
                                    color = Color(theme.labelTextColor),
                                    modifier = Modifier
                                        .padding(horizontal = windowPadding.dp)
                                )
                            }

                            // Section types without a branch still show their title and label but
                            // get no buttons.
                            when (section) {
                                SettingsMenuItemType.PAGE_LAYOUT -> {
                                    for (mode in PageLayoutMode.entries) {
                                        // If scrollMode is anything but PER_PAGE, only the AUTO
                                        // button is enabled. The active highlight still follows
                                        // layoutMode either way.
                                        val isTransitionWithAllowedLayout = settingsState.options.scrollMode == PageScrollMode.PER_PAGE || mode == PageLayoutMode.AUTO
                                        SettingsIconButton(
                                            icon = mode.getIcon(),
                                            isActive = settingsState.options.layoutMode == mode,
                                            theme = theme,
                                            isEnabled = isTransitionWithAllowedLayout
                                        ) {
                                            // The change is made on the result of copy() and
                                            // passed on through updateOptions, not written into
                                            // settingsState.options.
                                            val options = settingsState.options.copy()
                                            options.layoutMode = mode
                                            updateOptions(options)
                                        }
                                    }
                                }

                                SettingsMenuItemType.PAGE_TRANSITION -> {
                                    // The icons come from settingsState rather than from the mode
                                    // alone, so the same mode can show a different icon as the
                                    // state changes.
                                    for (mode in PageScrollMode.entries) {
                                        SettingsIconButton(
                                            icon = settingsState.getDirectionIcon(mode),
                                            isActive = settingsState.options.scrollMode == mode,
                                            theme = theme
                                        ) {
                                            val options = settingsState.options.copy()
                                            options.scrollMode = mode
                                            // Resetting to AUTO keeps the layout on the one value
                                            // that stays enabled when the new scroll mode is not
                                            // PER_PAGE.
                                            options.layoutMode = PageLayoutMode.AUTO
                                            updateOptions(options)
                                        }
                                    }
                                }

                                SettingsMenuItemType.SCROLL_DIRECTION -> {
                                    // Each scroll direction gets one button, highlighted when it
                                    // matches the current scrollDirection.
                                    for (direction in PageScrollDirection.entries) {
                                        SettingsIconButton(
                                            icon = direction.getIcon(),
                                            isActive = settingsState.options.scrollDirection == direction,
                                            theme = theme
                                        ) {
                                            val options = settingsState.options.copy()
                                            options.scrollDirection = direction
                                            updateOptions(options)
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
                // The divider is drawn once after the whole column, not once per section.
                SettingsDivider(theme)
            }

            // This ends the trace event opened at the start of the method.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

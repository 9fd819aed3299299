/*
 * Renders a settings panel as a Compose column: a top bar whose done action either saves or
 * closes, then a scrolling list with preset, page, misc and footer sections. Sections read
 * settingsState and report edits upward through updateOptions with a SettingsOptions value, so the
 * caller owns the state and recomposes this view with it. Visible items are split into page and
 * misc groups before being handed to their sections. When the state carries no theme, one built
 * from the context is used.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.annotation.Keep
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.SettingsTopbar

@Keep
@Composable
public fun SettingsView(
    settingsState: SettingsState,
    dialogStyle: ModalDialogStyle,
    onSettingsClose: () -> Unit,
    onSettingsSaved: (SettingsOptions) -> Unit,
    updateOptions: (SettingsOptions) -> Unit,
) {
    val context: Context = LocalContext.current
    // Remembered so the scroll position survives recomposition; the same instance drives the
    // LazyColumn and is handed to the footer.
    val state: LazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The padding resource is in pixels, so it is converted to dp with the current density once
    // here and shared by every section below.
    val windowPadding = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding),
        density,
    )

    // Keeps only items that are both visible and in the default page list, in visibleItems order;
    // an item absent from either list is dropped, so an empty visible list yields an empty
    // section.
    val pageSectionSet = settingsState.options.visibleItems.intersect(settingsState.defaultPageSectionList)
    val miscSectionSet = settingsState.options.visibleItems.intersect(settingsState.defaultMiscSectionList)
    val titleFontFamily = FontFamily(
        Font(DeviceFontFamilyName("sans-serif-medium"), FontWeight.Medium),
    )
    // Falls back to a context-built theme when none was supplied.
    val theme = settingsState.theme ?: SettingsThemeConfiguration(context)

    Column(
        modifier = Modifier.background(Color(theme.background)),
        verticalArrangement = Arrangement.Top,
    ) {
        SettingsTopbar(
            dialogStyle = dialogStyle,
            onDoneClick = {
                if (settingsState.saveEnabled) {
                    onSettingsSaved(settingsState.options)
                } else {
                    onSettingsClose()
                }
            },
        )

        LazyColumn(
            modifier = Modifier
                .weight(1f, true)
                .background(Color(theme.background)),
            state = state,
        ) {
            item {
                // The item is always emitted, but the preset section and its divider render only
                // when PRESETS is visible.
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    SettingsPresetSection(
                        settingsState = settingsState,
                        presetClick = {
                            val newOptions = settingsState.options.copy().apply {
                                scrollMode = it.scrollMode
                                layoutMode = it.layoutMode
                                scrollDirection = it.scrollDirection
                            }
                            updateOptions(newOptions)
                        },
                    )
                    SettingsDivider(theme = theme)
                }
            }

            item {
                // The page set is passed through the parameter named miscSectionList.
                pageSectionItem(
                    miscSectionList = pageSectionSet,
                    windowPaddings = windowPadding,
                    theme = theme,
                    context = context,
                    density = density,
                    fontTitleFamily = titleFontFamily,
                    settingsState = settingsState,
                    updateOptions = updateOptions,
                )
            }

            item {
                miscSectionItem(
                    miscSectionList = miscSectionSet,
                    windowPaddings = windowPadding,
                    theme = theme,
                    settingsState = settingsState,
                    context = context,
                    density = density,
                    fontTitleFamily = titleFontFamily,
                    updateOptions = updateOptions,
                )
            }

            item {
                // The footer gets the coroutine scope and list state created above.
                footerItem(
                    windowPaddings = windowPadding,
                    settingsState = settingsState,
                    settingsTheme = theme,
                    updateOptions = updateOptions,
                    scope = coroutineScope,
                    listState = state,
                )
            }
        }
    }
}

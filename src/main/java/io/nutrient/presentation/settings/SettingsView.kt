/*
 * Builds the settings screen as a column with a caller-supplied top bar above a scrolling list.
 * SettingsView reads the store, theme colors and density on each composition, derives the option
 * sets, padding, font and popup window, and passes them to addSettingsItems. That function adds
 * four single-item entries in a fixed order: presets, options, a settings item and toggles, each
 * given updateOptions to report changes.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.settings

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.SettingsColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.internal.utilities.DimensionUtils
import kotlinx.coroutines.CoroutineScope

/**
 * settingsTopBar sits outside the LazyColumn, so it stays in place while the list scrolls.
 */
@Composable
internal fun SettingsView(
    settingsState: SettingsState,
    settingsTopBar: @Composable () -> Unit,
    updateOptions: (SettingsOptions) -> Unit,
) {
    val context = LocalContext.current
    // The same remembered state drives the LazyColumn and, together with the coroutine scope
    // below, is handed to the toggle items.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val colors = UiTheme.colors.settingsColorScheme
    // Converts the popup padding resource from pixels to a dp Float, using the current density;
    // most items take the Float, while the toggle items get it wrapped as Dp.
    val iconTextPadding = DimensionUtils.pxToDp(context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding), density)
    // Set difference, for example visible {A, B, C} minus hidden {B} gives {A, C}.
    val visibleOptions = settingsState.store.visibleOptions() - settingsState.hidden
    val disabledOptions = settingsState.store.visibleOptions() + settingsState.disabled
    val fontFamily = FontFamily(
        Font(
            DeviceFontFamilyName("sans-serif-medium"),
            FontWeight.Medium,
        ),
    )
    // A popup window from the state takes priority; without one, a new window is built from the
    // context.
    val popupWindow = settingsState.popupWindow ?: SettingsPopupWindow(context, )
    Column(
        modifier = Modifier
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        settingsTopBar()
        // weight(1F) lets the list fill the height left below the top bar.
        LazyColumn(
            modifier = Modifier
                .weight(1F)
                .background(colors.background),
            state = listState,
        ) {
            addSettingsItems(
                settingsState,
                updateOptions,
                visibleOptions,
                iconTextPadding,
                context,
                density,
                colors,
                fontFamily,
                popupWindow,
                disabledOptions,
                scope,
                listState,
            )
        }
    }
}

/**
 * Takes every dependency as a parameter because this non-composable LazyListScope extension cannot
 * read composition locals or call remember itself.
 */
private fun LazyListScope.addSettingsItems(
    settingsState: SettingsState,
    updateOptions: (SettingsOptions) -> Unit,
    visibleOptions: Set<SettingsOption>,
    iconTextPadding: Float,
    context: Context,
    density: Density,
    colors: SettingsColorScheme,
    fontFamily: FontFamily,
    popupWindow: SettingsPopupWindow,
    disabledOptions: Set<SettingsOption>,
    scope: CoroutineScope,
    listState: LazyListState,
) {
    item { PresetsMenuItem(settingsState.store, updateOptions).run { PresetsItem() } }
    item {
        OptionItems(
            visibleOptions,
            iconTextPadding,
            context,
            density,
            colors,
            fontFamily,
            settingsState,
            popupWindow,
            updateOptions,
        ).OptionsContent()
    }
    item {
        SettingsItem(
            disabledOptions,
            iconTextPadding,
            settingsState,
            updateOptions,
            context,
            density,
            colors,
            fontFamily,
        ).renderItem()
    }
    item {
        // Only this item gets the list state and scope, and its padding is converted from Float to
        // Dp here.
        SettingsToggleItemsContent(iconTextPadding.dp, settingsState.store, updateOptions, scope, listState)
            .run { SettingsToggleItems() }
    }
}

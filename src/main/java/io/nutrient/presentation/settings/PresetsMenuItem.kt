/*
 * Shows a presets selector, followed by a divider, only when the store's menu items include
 * presets. Picking a preset builds a new options object from the current state with the preset's
 * color, fill color and thickness, and passes it to the change callback.
 */
package io.nutrient.presentation.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pspdfkit.configuration.settings.SettingsMenuItemType

internal class PresetsMenuItem(private val store: SettingsStore, private val onChange: (SettingsOptions) -> Unit) {

    @Composable
    fun LazyItemScope.PresetsItem() {
        if (store.state.menuItems.contains(SettingsMenuItemType.PRESETS)) {
            PresetsSelector(store) { applyPreset(onChange, store, it) }
            SettingsDivider()
        }
    }

    private companion object {
        fun applyPreset(onChange: (SettingsOptions) -> Unit, store: SettingsStore, option: Preset) {
            // The three preset values are set on the object returned by newOptions(), and
            // also(onChange) then hands that same object to the callback.
            store.state.newOptions().apply {
                color = option.color()
                fillColor = option.fillColor()
                thickness = option.thickness()
            }.also(onChange)
        }
    }
}

/*
 * Shows a top spacer and a single switch that turns smart guides on or off. The switch reads its
 * checked state from the store, and on change gets the store's options, sets smart guides on them
 * and passes that object to the updateOptions callback. Instances are invoked like a function
 * inside an animated visibility block.
 */
package io.nutrient.presentation.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pspdfkit.R

internal class SmartGuidesContent(
    private val settingsState: SettingsState,
    private val padding: Float,
    private val updateOptions: (SettingsOptions) -> Unit,
) {

    /**
     * The operator lets callers write content(scope) instead of naming a method.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) = Content(scope)

    @Composable
    private fun Content(scope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            SettingsSwitch(
                settingsState.store.isSmartGuidesEnabled(),
                R.string.pspdf__show_smart_guides,
                padding,
                onCheckedChange = { updateOptions.updateSmartGuides(settingsState, it) },
            )
        }
    }

    private companion object {
        /**
         * Extension on the callback type, so the call site reads updateOptions.updateSmartGuides;
         * inside with, this is the options object, and invoke calls the receiving callback with
         * it.
         */
        private fun ((SettingsOptions) -> Unit).updateSmartGuides(
            settingsState: SettingsState,
            enabled: Boolean,
        ) = with(settingsState.store.options()) {
            setSmartGuides(enabled)
            invoke(this)
        }
    }
}

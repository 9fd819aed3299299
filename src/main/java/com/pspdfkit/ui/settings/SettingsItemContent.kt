/*
 * Renders three snapping switches inside a lazy list item. Each switch reads its value from
 * settingsState.options. On a change, it sets the new value on options.copy() and passes the
 * result to updateOptions. The smart-guides switch appears only while snap-to-self is on. Turning
 * snap-to-self on also scrolls the enclosing list.
 */
package com.pspdfkit.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.pspdfkit.R
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * windowPadding is used both as the column's vertical padding and as each switch row's horizontal
 * spacing. coroutineScope and state are used only for the scroll that follows enabling
 * snap-to-self.
 */
internal class SettingsItemContent(
    private val windowPadding: Dp,
    private val settingsState: SettingsState,
    private val theme: SettingsThemeConfiguration,
    private val updateOptions: (SettingsOptions) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val state: LazyListState,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Horizontal padding stays at zero because each switch row receives windowPadding as its
        // horizontalSpace.
        Column(
            modifier = Modifier.padding(
                horizontal = 0.dp,
                vertical = windowPadding,
            ),
            verticalArrangement = Arrangement.Top,
        ) {
            SettingsFieldWithSwitch(
                toggled = settingsState.options.snapToPoint,
                labelTextResId = R.string.pspdf__snap_to_point,
                switchTheme = theme,
                horizontalSpace = windowPadding,
                onCheckedChange = { newValue ->
                    updateOptions(settingsState.options.copy().apply {
                        snapToPoint = newValue
                    })
                },
            )

            Spacer(modifier = Modifier.height(24.dp))

            SettingsFieldWithSwitch(
                toggled = settingsState.options.snapToSelf,
                labelTextResId = R.string.pspdf__snap_to_self,
                switchTheme = theme,
                horizontalSpace = windowPadding,
                onCheckedChange = { newValue ->
                    updateOptions(settingsState.options.copy().apply {
                        snapToSelf = newValue
                        // Any change to snap-to-self also sets showSmartGuides to false, so the
                        // nested switch is off whenever it reappears.
                        showSmartGuides = false
                    })

                    if (newValue) {
                        // animateScrollBy suspends, so it is launched in the supplied scope. It
                        // scrolls the list by 600 pixels over 500 ms, starting after a 200 ms
                        // delay.
                        coroutineScope.launch {
                            state.animateScrollBy(
                                600f,
                                tween(
                                    durationMillis = 500,
                                    delayMillis = 200,
                                ),
                            )
                        }
                    }
                },
            )

            // This spacer sits inside the animated block, so the gap above the smart-guides switch
            // appears and disappears together with it.
            AnimatedVisibility(
                visible = settingsState.options.snapToSelf,
            ) {
                Column {
                    Spacer(modifier = Modifier.height(24.dp))

                    SettingsFieldWithSwitch(
                        toggled = settingsState.options.showSmartGuides,
                        labelTextResId = R.string.pspdf__show_smart_guides,
                        switchTheme = theme,
                        horizontalSpace = windowPadding,
                        onCheckedChange = { newValue ->
                            updateOptions(settingsState.options.copy().apply {
                                showSmartGuides = newValue
                            })
                        },
                    )
                }
            }

            // The trailing spacer keeps a 24 dp gap after the last visible switch.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

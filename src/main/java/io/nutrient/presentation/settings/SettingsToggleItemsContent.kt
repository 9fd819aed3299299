/*
 * Lays out the snapping switches in a padded column: snap to point, snap to self, and smart guide
 * controls that appear only while snap to self is on. Each switch reports its change by building
 * new options from the store's current state and passing them to the change callback. Turning snap
 * to self on also scrolls the list to its last item, using the coroutine scope and list state the
 * class was given.
 */
package io.nutrient.presentation.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsToggleItemsContent(
    private val padding: Dp,
    private val store: SettingsStore,
    private val onChange: (SettingsOptions) -> Unit,
    private val scope: CoroutineScope,
    private val listState: LazyListState
) {

    @Composable
    fun LazyItemScope.SettingsToggleItems() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(
                vertical = padding,
                horizontal = 0.dp
            )
        ) {

            SettingsSwitch(
                isChecked = store.state.isSnapToPoint,
                titleRes = R.string.pspdf__snap_to_point,
                padding = padding,
                onCheckedChange = { applyToggleOption(onChange, store, it) }
            )
            Spacer(modifier = Modifier.height(24.dp))
            SettingsSwitch(
                isChecked = store.state.isSnapToSelf,
                titleRes = R.string.pspdf__snap_to_self,
                padding = padding,
                onCheckedChange = { applyToggleOptionWithScroll(onChange, store, scope, listState, it) }
            )

            // Visibility follows the stored state, not the switch callback, so the smart guide
            // controls animate in or out once the store reflects the new value.
            AnimatedVisibility(visible = store.state.isSnapToSelf) {
                SmartGuidesContent(store, padding, onChange)
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    private companion object {

        fun applyToggleOption(onChange: (SettingsOptions) -> Unit, store: SettingsStore, isChecked: Boolean) {
            store.state.newOptions().apply { snapToPoint = isChecked }.also(onChange)
        }

        /**
         * The order is fixed: build the options, send them to the callback, then scroll.
         */
        fun applyToggleOptionWithScroll(onChange: (SettingsOptions) -> Unit, store: SettingsStore, scope: CoroutineScope, listState: LazyListState, isChecked: Boolean) {
            val newOptions = store.state.newOptions().apply {
                snapToSelf = isChecked
                // smart guides are reset whenever snapping to self is toggled
                smartGuides = false
            }

            onChange(newOptions)

            // Only turning the switch on scrolls. scrollToItem is a suspend function, so it runs
            // in a coroutine launched in the given scope.
            if (isChecked) {
                // Scroll to the bottom of the list
                scope.launch {
                    // With 12 items the target index is 11. With an empty list, -1 is raised to 0,
                    // so a negative index is never passed.
                    listState.scrollToItem((listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
                }
            }
        }
    }
}

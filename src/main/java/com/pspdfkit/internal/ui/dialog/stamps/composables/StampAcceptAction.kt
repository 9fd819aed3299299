/*
 * Passes the currently selected stamp picker item to the accept callback each time the action is
 * invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class StampAcceptAction(
    private val onStampAccepted: (StampPickerItem) -> Unit,
    private val pickerItem: MutableState<StampPickerItem>,
) : () -> Unit {

    override fun invoke() {
        onStampAccepted(pickerItem.value)
    }
}

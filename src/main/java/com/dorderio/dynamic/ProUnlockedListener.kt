/*
 * Event-bus listener that waits for the pro-unlock event, stops listening, then redraws whichever
 * removal option button is selected, reusing the mode flags given at construction.
 */
package com.dorderio.dynamic

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.dynamic.EditingOptionsSheet.updateOptionButton

class ProUnlockedListener(
    val btnRemoveFillForm: View,
    val btnRemoveWhiteout: View,
    val btnRemove: TextView,
    val removeFillFormMode: Boolean,
    val bulkMode: Boolean
) {
    // Invoked by the event bus; stops listening once pro is unlocked and refreshes the selected option
    @Suppress("unused")
    fun onEventMainThread(event: Event) {
        if (event.key == "cmdNotifyProUnlocked") {
            // Unregistering before the refresh makes this a one-shot handler, so later unlock
            // events do nothing.
            this.unregisterFromEvents()
            // Only one button is refreshed: fill-form wins if both are selected, and nothing
            // happens if neither is.
            if (btnRemoveFillForm.isSelected)
                updateOptionButton(btnRemoveFillForm, btnRemove, removeFillFormMode, bulkMode, true)
            else if (btnRemoveWhiteout.isSelected)
                updateOptionButton(btnRemoveWhiteout, btnRemove, removeFillFormMode, bulkMode, true)
        }
    }
}

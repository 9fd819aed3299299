package com.pspdfkit.internal.ui.annotations

import androidx.compose.material.DismissValue
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Callback on change of [DismissValue] for a specific list item.
 * Returns true each time meaning that state updates will be processed - never trying to prevent state changes.
 */
internal class DismissStateChange(
    private val onDeleteConfirmed: (ListItem) -> Unit,
    private val listItem: ListItem,
): (DismissValue) -> Boolean {
    override fun invoke(newDismissValue: DismissValue): Boolean {
        // Only DismissedToStart reports a deletion. DismissedToEnd and Default are accepted
        // without calling back, so a swipe toward the end deletes nothing.
        if (newDismissValue == DismissValue.DismissedToStart) {
            // Item was swiped away towards the start: report the deletion.
            onDeleteConfirmed(listItem)
        }
        return true
    }
}

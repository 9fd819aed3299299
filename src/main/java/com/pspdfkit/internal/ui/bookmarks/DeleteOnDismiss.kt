/*
 * Turns a swipe-to-dismiss result into a delete, where only a dismissal toward the start edge
 * calls onDeleteConfirmed.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.material.DismissValue

import com.pspdfkit.bookmarks.Bookmark

private class DeleteOnDismiss(
    private val onDeleteConfirmed: (Bookmark) -> Unit,
    private val bookmark: Bookmark,
) : Function1<DismissValue, Boolean> {
    override fun invoke(it: DismissValue): Boolean {
        if (it == DismissValue.DismissedToStart) {
            onDeleteConfirmed(bookmark)
        }
        // Every dismiss value is accepted.
        return true
    }
}

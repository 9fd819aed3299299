/*
 * Handles the rename dialog's cancel by clearing its visibility flag, leaving clickedBookmark
 * unchanged.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class RenameDialogCancelAction(private val shouldShowRenameDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        shouldShowRenameDialog.value = false
    }
}

/*
 * Hides the rename dialog when it is dismissed, doing the same flag reset as the cancel action.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class RenameDialogDismissAction(private val shouldShowRenameDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        shouldShowRenameDialog.value = false
    }
}

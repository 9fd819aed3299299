/*
 * Callback with no arguments that does nothing.
 */
package com.pspdfkit.internal.ui.bookmarks

internal object BookmarkListPreviewEmptyAction : () -> Unit {
    override fun invoke() = Unit
}

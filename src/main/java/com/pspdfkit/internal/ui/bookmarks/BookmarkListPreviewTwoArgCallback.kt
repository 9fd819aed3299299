/*
 * Callback taking a bookmark and a page label; it ignores both and does nothing.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListPreviewTwoArgCallback : (Bookmark, String) -> Unit {
    override fun invoke(bookmark: Bookmark, pageLabel: String) = Unit
}

/*
 * Callback taking a bookmark and an index; it ignores both and does nothing.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListPreviewBookmarkIndexCallback : (Bookmark, Int) -> Unit {
    override fun invoke(bookmark: Bookmark, index: Int) = Unit
}

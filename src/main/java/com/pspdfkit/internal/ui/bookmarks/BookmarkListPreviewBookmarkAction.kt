/*
 * Bookmark callback that ignores its argument and does nothing.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListPreviewBookmarkAction : (Bookmark) -> Unit {
    override fun invoke(bookmark: Bookmark) = Unit
}

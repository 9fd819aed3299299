/*
 * Builds styling for the bookmark list from the outline view theme: one for the bottom bar and one
 * for the list items. The item highlight colour is not read from the theme but computed from the
 * default text colour.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils

internal fun OutlineViewThemeConfiguration.getBookmarkListBottomBarStyling(
    isEditing: Boolean
): BookmarkListBottomBarStyling {
    // The edit/done slot shows the done icon only while editing, and the edit icon otherwise.
    return BookmarkListBottomBarStyling(
        backgroundColor = bookmarksBarBackgroundColor,
        addIcon = bookmarksAddIcon,
        editDoneIcon = if (isEditing) bookmarksDoneIcon else bookmarksEditIcon,
        tintColor = bookmarksBarIconColor
    )
}

internal fun OutlineViewThemeConfiguration.getBookmarkListItemStyling(): BookmarkListItemStyling {
    val textColor = defaultTextColor
    // Gets the highlight colour by brightening the default text colour with ColorUtils.
    val textColorHighlight = ColorUtils.brightenColor(textColor)

    return BookmarkListItemStyling(
        dragHandleIcon = bookmarksDragHandleIcon,
        textColor = textColor,
        textColorHighlight = textColorHighlight,
        currentPageColor = bookmarksCurrentPageColor,
    )
}

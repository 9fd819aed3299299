/*
 * Renders the delete background shown behind a bookmark row when it is swiped, using colour and
 * icon from the outline theme and paddings and height from the bookmark list values; outside edit
 * mode it renders nothing.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

/**
 * Declared on RowScope, so it can only be called from inside a Row's content.
 */
@Composable
internal fun RowScope.SwipeDeleteContent(
    dismissState: DismissState,
    theme: OutlineViewThemeConfiguration,
    bookmarkListValues: BookmarkListValues,
    isEditing: Boolean,
) {
    // When not editing, no background is emitted at all.
    if (isEditing) {
        // Height is fixed to the item height and width fills the row, so the background matches
        // the bookmark item it sits behind.
        SwipeDeleteBackground(
            dismissDirection = dismissState.dismissDirection,
            deleteBackgroundColor = theme.bookmarksDeleteBackgroundColor,
            deleteIcon = theme.bookmarksDeleteIcon,
            style = SwipeDeleteBackgroundStyling(
                horizontalPadding = bookmarkListValues.itemHorizontalPadding,
                verticalPadding = bookmarkListValues.itemVerticalPadding,
            ),
            modifier = Modifier
                .height(bookmarkListValues.bookmarkItemHeight)
                .fillMaxWidth(),
        )
    }
}

/*
 * Draws the bottom bar of the bookmark list: a row holding an add button at the start and an edit
 * button at the end, set apart by SpaceBetween. The colours and icons come from the styling, and
 * the size and elevation come from the values. The caller supplies the click callbacks and the
 * enable flags, and a preview renders the bar with fixed resources.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.utils.debugTestTag

/**
 * Alpha applied to each icon's tint: half when its button is disabled, full when enabled.
 */
private const val DISABLED_ITEM_ALPHA_FLOAT = 0.5f
private const val ENABLED_ITEM_ALPHA_FLOAT = 1f

@Composable
fun BookmarkListBottomBar(
    styling: BookmarkListBottomBarStyling,
    onAddBookmark: () -> Unit,
    onEditBookmark: () -> Unit,
    isEditButtonEnabled: Boolean,
    isAddButtonEnabled: Boolean,
    isBookmarkEditingEnabled: Boolean,
    values: BookmarkListValues,
    modifier: Modifier
) {
    // The caller's modifier comes first, so width and other caller constraints come before the
    // background, shadow and fixed height added here.
    Row(
        modifier =
            modifier
                .background(Color(styling.backgroundColor))
                .shadow(values.bottomBarElevation)
                .height(values.bottomBarHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Add is clickable only when both flags are true. For example, isAddButtonEnabled true
        // with editing disabled still leaves it disabled.
        IconButton(
            onClick = onAddBookmark,
            modifier = Modifier.debugTestTag("Add Bookmark Button"),
            enabled = isAddButtonEnabled && isBookmarkEditingEnabled
        ) {
            // With editing disabled no add icon is drawn, but the empty button stays in the row.
            if (isBookmarkEditingEnabled) {
                Icon(
                    painter = painterResource(styling.addIcon),
                    contentDescription = stringResource(R.string.pspdf__add_bookmark),
                    tint = Color(styling.iconColor).copy(alpha = if (isAddButtonEnabled) ENABLED_ITEM_ALPHA_FLOAT else DISABLED_ITEM_ALPHA_FLOAT)
                )
            }
        }
        // Unlike add, edit ignores isBookmarkEditingEnabled, so it can stay enabled and visible
        // when editing is off.
        IconButton(
            onClick = onEditBookmark,
            modifier = Modifier.debugTestTag("Edit Bookmark Button"),
            enabled = isEditButtonEnabled
        ) {
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(alpha = if (isEditButtonEnabled) ENABLED_ITEM_ALPHA_FLOAT else DISABLED_ITEM_ALPHA_FLOAT)
            )
        }
    }
}

@Preview
@Composable
fun BookmarkListBottomBarPreview() {
    // The preview resolves colours through the context and builds values from the context and the
    // current density.
    val context = LocalContext.current
    BookmarkListBottomBar(
        styling =
            BookmarkListBottomBarStyling(
                backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
                addIcon = R.drawable.pspdf__ic_add,
                editingIcon = R.drawable.pspdf__ic_edit,
                iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
            ),
        onAddBookmark = {},
        onEditBookmark = {},
        isEditButtonEnabled = true,
        isAddButtonEnabled = true,
        isBookmarkEditingEnabled = true,
        values = BookmarkListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth()
    )
}

/*
 * Draws the front of an annotation list row as an AnnotationListItem that fills the width and
 * sends its list item to onItemClick when tapped. Styling comes from the theme on each call. The
 * edit flag and list values are passed on unchanged.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.getAnnotationListItemStyling
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Content for an outline annotation list row.
 */
internal class SwipeItemContent(
    private val theme: OutlineViewThemeConfiguration,
    private val listItem: ListItem,
    private val isItemEditableAndEditing: Boolean,
    private val values: AnnotationListValues,
    private val onItemClick: (ListItem) -> Unit,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        val styling = getAnnotationListItemStyling(theme = theme)
        // Because clickable follows fillMaxWidth, the whole row width responds to taps, not just
        // the item's own content.
        val modifier = Modifier
            .fillMaxWidth()
            .clickable { onItemClick(listItem) }
        AnnotationListItem(
            listItem = listItem,
            isItemEditableAndEditing = isItemEditableAndEditing,
            styling = styling,
            values = values,
            modifier = modifier,
        )
    }
}

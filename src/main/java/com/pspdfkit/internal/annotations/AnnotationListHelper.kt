/*
 * Supports the annotation list in the outline view. It finds the run of annotation items between
 * page headers, maps the outline theme onto bottom-bar and list-item styling, and filters
 * annotation items by page. Headers are recognised through isHeader, which the range search relies
 * on.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.annotations.AnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.annotations.AnnotationListItemStyling
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.internal.views.outline.annotations.ListItem.AnnotationListItem
import com.pspdfkit.internal.views.outline.annotations.ListItem.PageHeaderListItem

/**
 * Returns the [ListItem] instances of [items] that lie between the closest header at or above [index]
 * and the closest header at or below it.
 */
fun calculateItemsBetweenHeaders(index: Int, items: List<ListItem>): List<ListItem> {
    var start = -1
    // Find header at or above.
    for (i in index downTo 0) {
        if (items[i].isHeader) {
            // Start one past the header so the header itself is left out of the result.
            start = i + 1
            break
        }
    }
    // Find header at or below.
    var end = items.size
    // end stays at items.size when no header follows, so the range runs to the end of the list.
    for (i in index until items.size) {
        if (items[i].isHeader) {
            end = i
            break
        }
    }
    // subList returns a view backed by items. For [H, A, B, H, C] and index 2, start is 1 and end
    // is 3, giving [A, B].
    return items.subList(start, end)
}

/**
 * The action icon shows done while editing and edit otherwise.
 */
fun OutlineViewThemeConfiguration.getAnnotationListBottomBarStyling(isEditing: Boolean) = AnnotationListBottomBarStyling(
    backgroundColor = annotationsBarBackgroundColor,
    iconColor = annotationsBarIconColor,
    actionIcon = if (isEditing) annotationsDoneIcon else annotationsEditIcon
)

/**
 * Selected items use a brightened version of the default text colour.
 */
fun OutlineViewThemeConfiguration.getAnnotationListItemStyling() = AnnotationListItemStyling(
    backgroundColor = backgroundColor,
    iconTextColor = defaultTextColor,
    selectedIconTextColor = ColorUtils.brightenColor(defaultTextColor),
    dragHandleIcon = annotationsDragHandleIcon,
    dragHandleIconColor = annotationsDragHandleIconColor,
)

/**
 * Header items are dropped by the type filter before the page comparison.
 */
fun List<ListItem>.getAnnotationsListItemsForPageIndex(pageIndex: Int): List<AnnotationListItem> = this
    .filterIsInstance<AnnotationListItem>()
    .filter { it.pageIndex == pageIndex }

val ListItem.isHeader: Boolean
    get() = this is PageHeaderListItem

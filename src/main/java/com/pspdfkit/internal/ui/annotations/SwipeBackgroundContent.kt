/*
 * Draws what shows behind an annotation row while it is swiped: a delete background, coloured and
 * iconed from the outline theme. It draws this only when the row is both editable and being
 * edited. Each call reads the current dismiss direction from the shared DismissState, so the
 * background follows the swipe in progress.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

/**
 * Content behind an outline annotation item that we display to signify dismissal of a row.
 */
internal class SwipeBackgroundContent(
    private val isItemEditableAndEditing: Boolean,
    private val dismissState: DismissState,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) {

    /**
     * The RowScope parameter lets this be passed where row content is expected; the body does not
     * use it.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Otherwise nothing is drawn and the area behind the row stays empty.
        if (isItemEditableAndEditing) {
            SwipeDeleteBackground(
                dismissDirection = dismissState.dismissDirection,
                backgroundColor = theme.bookmarksDeleteBackgroundColor,
                deleteIcon = theme.annotationsDeleteIcon,
                stylingOptions = SwipeDeleteBackgroundStyling(),
                modifier = Modifier
                    .height(values.listItemHeight)
                    .fillMaxWidth(),
            )
        }
    }
}

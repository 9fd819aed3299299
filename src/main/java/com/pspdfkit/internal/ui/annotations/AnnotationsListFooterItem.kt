/*
 * Supplies the annotation list's footer row as a callable object: when invoked in a LazyItemScope
 * it wraps AnnotationsListFooterVisibility in AnimatedVisibility, so the footer animates in or out
 * depending on whether listItems has any entries.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class AnnotationsListFooterItem(
    private val listItems: List<ListItem>,
    private val state: AnnotationsListState,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // With an empty listItems the whole footer is hidden, including its loading indicator and
        // item count.
        AnimatedVisibility(
            visible = listItems.isNotEmpty(),
            content = AnnotationsListFooterVisibility(state, listItems, theme, values),
        )
    }
}

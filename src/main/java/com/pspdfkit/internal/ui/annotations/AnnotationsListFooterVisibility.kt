package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.isHeader
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.utils.debugTestTag

/**
 * Content of the footer's AnimatedVisibility. It passes the loading flag and the number of
 * listItems that are not page headers, so the count covers only the annotation rows.
 */
internal class AnnotationsListFooterVisibility(
    private val state: AnnotationsListState,
    private val listItems: List<ListItem>,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        // The test tag lets UI tests find the footer.
        AnnotationListFooter(
            state.isLoadingAnnotations,
            listItems.count { !it.isHeader },
            theme.defaultTextColor,
            values.footerPadding,
            Modifier.fillMaxWidth().debugTestTag("Annotations List Footer"),
        )
    }
}

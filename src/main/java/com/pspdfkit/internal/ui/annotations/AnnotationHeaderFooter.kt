/*
 * Composables for an annotation list's header and footer. The footer centres a pluralised
 * annotation count inside a padded box and colours it from a packed colour integer. The header
 * draws a title using the text size and padding carried by AnnotationListValues. Two previews
 * render each composable with sample values.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.LocalizationUtils

/**
 * The caller's modifier sizes the outer box, while the inner box fills it, applies contentPadding
 * and centres its children.
 */
@Composable
internal fun AnnotationListFooter(
    isLoadingAnnotations: Boolean,
    annotationCount: Int,
    defaultTextColor: Int,
    contentPadding: Dp,
    modifier: Modifier,
) {
    val context = LocalContext.current

    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            contentAlignment = Alignment.Center,
        ) {
            // annotationCount is passed in both trailing positions, so a count of 12 supplies 12
            // to each of them.
            val annotationsText = LocalizationUtils.getQuantityString(
                context,
                R.plurals.pspdf__annotations_number,
                null,
                annotationCount,
                annotationCount,
            )
            // Compose reads the Int as packed ARGB, so the alpha byte matters: 0x00FFFFFF would
            // draw fully transparent text.
            val color = Color(defaultTextColor)

            AnimatedVisibility(isLoadingAnnotations) {
            }
            // The count text is drawn whatever the loading flag is, in the same centred box.
            Text(
                text = annotationsText,
                style = TextStyle(color = color),
            )
        }
    }
}

/**
 * The header spans the full width; the title's font size comes from headerTextSize and its padding
 * from itemPadding.
 */
@Composable
internal fun AnnotationListHeader(
    title: String,
    values: AnnotationListValues,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
    ) {
        val textStyle = TextStyle(fontSize = values.headerTextSize)
        Text(
            text = title,
            modifier = Modifier.padding(values.itemPadding),
            style = textStyle,
        )
    }
}

@Preview
@Composable
fun AnnotationHeaderFooterPreview() {
    // Sample footer: not loading, 12 annotations, with white converted to ARGB through toArgb.
    AnnotationListFooter(
        isLoadingAnnotations = false,
        annotationCount = 12,
        defaultTextColor = colorResource(R.color.pspdf__color_white).toArgb(),
        contentPadding = 12.dp,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Preview
@Composable
fun AnnotationListFooterPreview() {
    // AnnotationListValues is built from the composition's current context and density.
    AnnotationListHeader(
        title = "A title",
        values = AnnotationListValues(
            context = LocalContext.current,
            density = LocalDensity.current,
        ),
    )
}

// Content for an AnimatedVisibility block: a circular progress indicator with default settings.
internal val progressIndicatorContent: @Composable() AnimatedVisibilityScope.() -> Unit = {
    CircularProgressIndicator()
}

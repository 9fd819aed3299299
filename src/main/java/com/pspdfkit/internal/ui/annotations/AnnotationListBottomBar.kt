/*
 * Draws the bottom bar of an annotation list: a clear-all text button at the start and an edit
 * icon button at the end, pushed apart by SpaceBetween. Colors and the icon come from the styling
 * object, while height and shadow elevation come from AnnotationListValues. One flag enables both
 * buttons and dims them, and clicks go straight to the caller's callbacks.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.utils.debugTestTag

/**
 * The caller's modifier comes first in the chain, so width or padding set there is kept and the
 * height from values is added after it.
 */
@Composable
fun AnnotationListBottomBar(
    styling: AnnotationListBottomBarStyling,
    areEditButtonsEnabled: Boolean,
    onEditAnnotations: () -> Unit,
    onClearAnnotations: () -> Unit,
    values: AnnotationListValues,
    modifier: Modifier,
) {
    Row(
        modifier = modifier
            .height(values.bottomBarHeight)
            .shadow(
                elevation = values.bottomBarElevation,
            )
            .background(color = Color(styling.backgroundColor)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabled buttons ignore clicks, so the callbacks run only while areEditButtonsEnabled is
        // true.
        TextButton(
            onClick = onClearAnnotations,
            modifier = Modifier.debugTestTag("Clear All Annotations Button"),
            enabled = areEditButtonsEnabled,
        ) {
            // The explicit color in TextStyle takes the place of the button's own content color,
            // so the half alpha when disabled is applied here by hand.
            Text(
                text = stringResource(R.string.pspdf__clear_annotations).uppercase(),
                style = TextStyle(
                    color = Color(styling.iconColor).copy(
                        alpha = if (areEditButtonsEnabled) 1f else 0.5f,
                    ),
                ),
            )
        }

        IconButton(
            onClick = onEditAnnotations,
            modifier = Modifier.debugTestTag("Edit Annotation Button"),
            enabled = areEditButtonsEnabled,
        ) {
            // The tint follows the same dimming rule as the text, and the edit string gives screen
            // readers a label for the icon.
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(id = R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(alpha = if (areEditButtonsEnabled) 1f else 0.5f),
            )
        }
    }
}

@Preview
@Composable
fun Preview() {
    // The context resolves the sample colors and also builds AnnotationListValues together with
    // the current density.
    val context = LocalContext.current
    AnnotationListBottomBar(
        AnnotationListBottomBarStyling(
            backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
            iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white),
            editingIcon = R.drawable.pspdf__ic_edit,
        ),
        areEditButtonsEnabled = true,
        onEditAnnotations = {},
        onClearAnnotations = {},
        values =AnnotationListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth(),
    )
}

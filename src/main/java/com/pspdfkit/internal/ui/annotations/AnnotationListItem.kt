/*
 * Draws one row of the annotation list in Compose: a fixed-height box with the styling background,
 * holding a row whose left part shows the annotation's tinted icon beside a title and info text
 * column, and whose right end holds a drag handle. Heights, padding and text size come from
 * AnnotationListValues; colors and the handle drawable come from AnnotationListItemStyling. The
 * handle fades in and out with isItemEditableAndEditing. A preview renders a sample stamp
 * annotation row.
 */
package com.pspdfkit.internal.ui.annotations

import android.graphics.RectF

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.pspdfkit.R
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Item content is read from ListItem through the composition's Context, so titles, info and icons
 * resolve through Android resources at render time; the caller's modifier is applied first, before
 * the width, height and background set here.
 */
@Composable
fun AnnotationListItem(
    item: ListItem,
    isItemEditableAndEditing: Boolean,
    styling: AnnotationListItemStyling,
    values: AnnotationListValues,
    modifier: Modifier
) {
    // Shared by the icon, title, info and drag handle lookups below.
    val context = LocalContext.current

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(values.getListItemHeight())
            .background(Color(styling.backgroundColor)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(values.getItemPadding()),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this part all the width the drag handle leaves free, so
            // SpaceBetween keeps the handle pinned to the end however long the text is.
            Row(
                modifier = Modifier
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon appears only when the item has an annotation and its drawable resolves;
                // the spacer below is added in every case, so the text keeps the same indent with
                // or without an icon.
                item.annotation?.let { annotation ->
                    val colorInt = PresentationUtils.getAnnotationColor(annotation)
                    // The drawable is fetched in the default text color, but the Icon tint below
                    // recolors it with the annotation's own color.
                    val drawable = item.getIconDrawable(context, styling.defaultTextColor)
                    val iconPainter: ImageBitmap? = drawable?.toBitmap()?.asImageBitmap()

                    if (iconPainter != null) {
                        Icon(
                            bitmap = iconPainter,
                            contentDescription = "",
                            tint = Color(colorInt)
                        )
                    }
                }

                Spacer(modifier = Modifier.width(values.getItemPadding()))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title is capped at one line, while info has no line limit even though the
                    // row height is fixed by getListItemHeight().
                    item.getTitle(context)?.let { title ->
                        Text(
                            text = title,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color(styling.defaultTextColor),
                                fontSize = values.itemTextSize,
                            ),
                        )
                    }

                    item.getInfo(context)?.let { info ->
                        Text(
                            text = info,
                            style = TextStyle(
                                color = Color(styling.defaultInfoTextColor),
                                fontSize = values.itemTextSize
                            ),
                        )
                    }
                }
            }
            // Resolved outside AnimatedVisibility, so the handle drawable is looked up on each
            // recomposition even while hidden.
            val dragHandleDrawable = ViewUtils.getDrawable(
                context,
                styling.dragHandleIcon,
                styling.dragHandleIconColor
            )

            // The drag handle is only shown while the item is being edited.
            AnimatedVisibility(
                visible = isItemEditableAndEditing,
            ) {
                // If the drawable cannot be resolved, the animated area stays empty rather than
                // failing.
                dragHandleDrawable?.toBitmap()?.asImageBitmap()?.let { painter ->
                    Icon(
                        bitmap = painter,
                        contentDescription = "",
                    )
                }
            }
        }
    }
}

/**
 * Preview only, using a hand-built stamp annotation and theme colors from resources.
 */
@Preview
@Composable
fun AnnotationListItemPreview() {
    // Stamp on page index 2 whose rect spans 400 units across and 300 units vertically.
    val annotation = StampAnnotation(
        2,
        RectF(100f, 400f, 500f, 100f),
        "Stamp with custom AP stream"
    )
    val annotationListItem = ListItem.AnnotationListItem(annotation, true)
    val context = LocalContext.current

    // isItemEditableAndEditing is true so the drag handle is visible in the preview; the
    // background is white and the remaining colors are black.
    AnnotationListItem(
        item = annotationListItem,
        isItemEditableAndEditing = true,
        styling = AnnotationListItemStyling(
            ContextCompat.getColor(
                context,
                R.color.pspdf__color_white
            ),
            ContextCompat.getColor(
                context,
                R.color.pspdf__color_black
            ),
            ContextCompat.getColor(
                context,
                R.color.pspdf__color_black
            ),
            R.drawable.pspdf__ic_drag_handle,
            ContextCompat.getColor(
                context,
                R.color.pspdf__color_black
            ),
        ),
        values = AnnotationListValues(context, LocalDensity.current),
        modifier = Modifier
    )
}

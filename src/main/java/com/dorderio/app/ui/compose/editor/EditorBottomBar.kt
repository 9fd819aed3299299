/*
 * Draws the editor's action bar as a horizontal row in portrait or a vertical column in landscape,
 * and composes nothing when the state is not visible. Both orientations pass the state's fields to
 * Content, which builds one equal-share cell per permitted action, in enum declaration order. Each
 * cell reports its root-relative pixel bounds through onPositioned whenever it is laid out, and
 * forwards taps to onClick. The bar keeps no selection of its own, so a tap only changes the
 * highlight when the caller supplies a new EditorBottomBarState with a different selected value.
 */
package com.dorderio.app.ui.compose.editor

import android.graphics.Rect
import android.widget.ImageView

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorderio.app.ui.compose.components.CoreImage
import com.dorderio.app.ui.compose.components.CoreImageStyle
import com.dorderio.app.ui.compose.components.CoreText
import com.dorderio.app.ui.compose.components.CoreTextStyle
import com.dorderio.app.ui.compose.utils.rippleClickable
import com.dorderio.core.base.iconActiveColor
import com.dorderio.core.base.iconInactiveColor
import com.dorderio.core.util.toLabel
import com.dorderio.multiplatform.feature.core.theme.DorderioTheme
import com.dorderio.pdf.R



import kotlin.math.roundToInt

/**
 * Character-count limit used twice: to decide whether to swap in the short title, and to pick
 * between one and two label lines. For example, a 14-character title with a 6-character short
 * title shows the short one on a single line.
 */
private const val SINGLE_LINE_THRESHOLD = 12

@Composable
fun EditorBottomBar(
    state: EditorBottomBarState,
    onClick: (EditorBottomBarAction) -> Unit = {},
    onPositioned: (EditorBottomBarAction, Rect) -> Unit = { _, _ ->}
) {
    // When hidden, no cells are composed, so neither callback fires.
    if (state.isVisible) {
        val barSize = dimensionResource(R.dimen.editor_bar_size)

        if (state.isPortrait) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(barSize),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight here is built in the Row's scope, so every cell gets an equal share
                // of the width; Content applies this same modifier to each cell.
                Content(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    state.isPortrait,
                    state.selected,
                    state.permissions,
                    state.pagesAmount,
                    onClick,
                    onPositioned
                )
            }
        } else {
            Column(
                Modifier
                    .fillMaxHeight()
                    .width(barSize),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // Same as the portrait branch, but the weight splits the column's height among the
                // cells instead.
                Content(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    state.isPortrait,
                    state.selected,
                    state.permissions,
                    state.pagesAmount,
                    onClick,
                    onPositioned
                )
            }
        }
    }
}

@Composable
private fun Content(
    modifier: Modifier,
    isPortrait: Boolean,
    selected: EditorBottomBarAction?,
    permissions: Map<EditorBottomBarAction, Boolean>,
    pagesAmount: Int = 0,
    onClick: (EditorBottomBarAction) -> Unit,
    onPositioned: (EditorBottomBarAction, Rect) -> Unit
) {
    // Only actions mapped to true are shown. A missing key counts as not permitted, so an empty
    // map gives an empty bar.
    EditorBottomBarAction.entries.filter { permissions[it] == true }.forEach { item ->
        val isSelected = selected == item
        val context = LocalContext.current

        Box(
            modifier
                .onGloballyPositioned {
                    // Converts the float root position to a pixel Rect. A cell at (10.4, 300.6)
                    // sized 120x56 gives Rect(10, 301, 130, 357).
                    val offset = it.positionInRoot()
                    val x = offset.x.roundToInt()
                    val y = offset.y.roundToInt()

                    onPositioned(item, Rect(x, y, x + it.size.width, y + it.size.height))
                }
                .rippleClickable { onClick(item) },
            contentAlignment = if (isPortrait) {
                Alignment.BottomCenter
            } else {
                Alignment.Center
            }
        ) {
            // One tint is shared by the icon, the page count and the label, so all three switch
            // together on selection.
            val tint = if (isSelected) {
                context.iconActiveColor()
            } else {
                context.iconInactiveColor()
            }
            // Only the PAGES action carries a count; null for the others skips the count text
            // below.
            val numPagesToShow = if (item == EditorBottomBarAction.PAGES) {
                pagesAmount
            } else {
                null
            }

            // Use the short title when the full one is too long for a single line and the short one fits
            val actualTitle = item.titleId.let { title ->
                val s = context.getString(title)

                // Both limits must hold: the full title must be at least 12 characters, and the
                // short title must exist and be under 12. A 15-character title with a 12-character
                // short title keeps the full title.
                if (s.length >= SINGLE_LINE_THRESHOLD && item.shortTitleRes != null && context.getString(item.shortTitleRes!!).length < SINGLE_LINE_THRESHOLD)
                    item.shortTitleRes!!
                else
                    title
            }

            Box(
                Modifier.fillMaxSize(),
                contentAlignment = if (isPortrait) {
                    Alignment.TopCenter
                } else {
                    Alignment.Center
                }
            ) {
                // For PAGES, 2dp moves from the bottom padding to the top, shifting the icon down
                // without changing its height. In portrait that gives top 10 and bottom 14 instead
                // of 8 and 16, which leaves room for the count overlay.
                CoreImage(
                    modifier = Modifier
                        .height(48.dp)
                        .padding(
                            start = 12.dp,
                            top = (if (isPortrait) 8 else 4).dp + (if (item == EditorBottomBarAction.PAGES) 2 else 0).dp,
                            end = 12.dp,
                            bottom = (if (isPortrait) 16 else 20).dp - (if (item == EditorBottomBarAction.PAGES) 2 else 0).dp
                        ),
                        res = item.iconId,
                        style = CoreImageStyle(tint, ImageView.ScaleType.FIT_END)
                )

                // The count sits over the icon in a fixed 14dp width and auto-sizes between 4 and
                // 12. This lets a three-digit value such as 100 shrink to fit that width.
                if (numPagesToShow != null) {
                    CoreText(
                        Modifier
                            .requiredWidth(14.dp)
                            .height(48.dp)
                            .absoluteOffset(x = 2.dp)
                            .padding(
                                bottom = (if (isPortrait) 9 else 16).dp
                            ),
                        text = numPagesToShow.toString(),
                        style = CoreTextStyle(
                            fontStyle = R.style.TextAppearance_AppCompat_Caption,
                            textColor = tint,
                            maxLines = 1,
                            minTextSize = 4,
                            maxTextSize = 12
                        )
                    )
                }
            }

            // Exactly one of textRes and text is non-null. The short title is resolved here and
            // passed through toLabel, while the full title is passed as a resource id. The label
            // gets one line under the threshold and two otherwise. In landscape it is pushed 20dp
            // down, below the centred icon.
            CoreText(
                Modifier
                    .padding(
                        start = (if (isPortrait) 0 else 1).dp,
                        end = (if (isPortrait) 0 else 1).dp,
                        bottom = (if (isPortrait) 4 else 0).dp
                    )
                    .absoluteOffset(
                        y = (if (isPortrait) 0 else 20).dp
                    ),
                textRes = if (actualTitle != item.shortTitleRes) actualTitle else null,
                text = if (actualTitle == item.shortTitleRes) context.getString(actualTitle).toLabel() else null,
                style = CoreTextStyle(
                    fontStyle = R.style.TextAppearance_AppCompat_Caption,
                    textColor = tint,
                    maxLines = if (context.getString(actualTitle).length < SINGLE_LINE_THRESHOLD) 1 else 2,
                    minTextSize = 8,
                    maxTextSize = 12
                )
            )
        }
    }
}

/**
 * Renders both orientations at once inside a fixed 1000dp column, with every action enabled so all
 * cells appear.
 */
@Preview
@Composable
private fun EditorBottomBarPreview() {
    // Do a map with all permissions as true
    val permissions = EditorBottomBarAction.values().associateWith { true }
    DorderioTheme {
        Column(modifier = Modifier
            .size(1000.dp)) {
            // The portrait bar uses 100 pages and the landscape bar uses 99, showing how the count
            // badge handles three-digit and two-digit numbers.
            var state = EditorBottomBarState(
                isPortrait = true,
                pagesAmount = 100,
                permissions = permissions
            )

            EditorBottomBar(
                state = state,
                onClick = { item ->
                    state = state.copy(
                        selected = item
                    )
                }
            )
            Spacer(Modifier.height(10.dp))
            // This second bar receives only state, so its onClick and onPositioned use the no-op
            // defaults.
            EditorBottomBar(
                state = EditorBottomBarState(
                    isPortrait = false,
                    pagesAmount = 99,
                    permissions = permissions
                )
            )
        }
    }
}

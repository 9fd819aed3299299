/*
 * Draws the editor's action bar as a horizontal strip in portrait or a vertical strip in
 * landscape. EditorTopBar sizes the outer box, Content splits the actions into left, center and
 * right groups by type, ContentGroup picks a Row or a Column, and Elements draws each action as a
 * tinted clickable icon or an empty spacer. Clicks, long clicks and the root-relative bounds of
 * each drawn icon go back to the caller through callbacks. createActions builds a default action
 * list with icons and titles, marking undo and redo as not visible.
 */
package com.dorderio.app.ui.compose.editor

import android.content.res.Resources
import android.graphics.Rect
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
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
import com.dorderio.app.ui.compose.components.ImageTint
import com.dorderio.app.ui.compose.utils.rippleClickable
import com.dorderio.core.base.highlightedIconTint
import com.dorderio.core.base.iconTint
import com.dorderio.core.base.resString
import com.dorderio.multiplatform.feature.core.theme.DorderioTheme
import com.dorderio.pdf.R

import kotlin.math.roundToInt

/**
 * All three callbacks default to no-ops, so a caller passes only the ones it needs; onClick
 * receives just the type, while onLongClick receives the whole action.
 */
@Composable
fun EditorTopBar(
    state: EditorTopBarState,
    onLongClick: (EditorTopBarAction) -> Unit = {},
    onClick: (EditorTopBarActionType) -> Unit = {},
    onPositioned: (EditorTopBarActionType, Rect) -> Unit = { _, _ -> }
) {
    val isPortrait = state.isPortrait

    // One dimension serves as the height in portrait and as the width in landscape, so the bar's
    // thickness is the same in both orientations.
    val barSize = dimensionResource(R.dimen.editor_bar_size)

    Box(
        modifier = if (isPortrait) {
            Modifier
                .fillMaxWidth()
                .height(barSize)
        } else {
            Modifier
                .fillMaxHeight()
                .width(barSize)
        }
    ) {
        // Content is a BoxScope extension so that each group can align itself inside this Box.
        Content(
            isPortrait = isPortrait,
            actions = state.actions,
            onLongClick = onLongClick,
            onClick = onClick,
            onPositioned = onPositioned,
        )
    }
}

@Composable
private fun BoxScope.Content(
    isPortrait: Boolean,
    actions: List<EditorTopBarAction>,
    onLongClick: (EditorTopBarAction) -> Unit,
    onClick: (EditorTopBarActionType) -> Unit,
    onPositioned: (EditorTopBarActionType, Rect) -> Unit,
) {
    val backButtonMargin = dimensionResource(R.dimen.editor_margin_to_back_button)

    // The left group keeps only visible actions whose type is in leftTypes, and sits after the
    // back-button margin: at the start in portrait, at the top in landscape.
    ContentGroup(
        modifier = if (isPortrait) {
            Modifier
                .wrapContentSize()
                .align(Alignment.CenterStart)
                .padding(start = backButtonMargin)
        } else {
            Modifier
                .wrapContentSize()
                .align(Alignment.TopCenter)
                .padding(top = backButtonMargin)
        },
        isPortrait = isPortrait,
        elements = actions.filter { it.visible && EditorTopBarActionType.leftTypes().contains(it.type) },
        onLongClick = onLongClick,
        onClick = onClick,
        onPositioned = onPositioned,
    )

    // The center group filters by type only, not by visibility, so hidden center actions still
    // reach Elements and become same-sized spacers that keep the visible icons from shifting.
    ContentGroup(
        modifier = Modifier
            .wrapContentSize()
            .align(Alignment.Center),
        isPortrait = isPortrait,
        elements = actions.filter { EditorTopBarActionType.centerTypes().contains(it.type) },
        onLongClick = onLongClick,
        onClick = onClick,
        onPositioned = onPositioned,
    )

    // The right group keeps only visible actions of rightTypes and is pinned 4dp from the end in
    // portrait or from the bottom in landscape.
    ContentGroup(
        modifier = if (isPortrait) {
            Modifier
                .wrapContentSize()
                .align(Alignment.CenterEnd)
                .padding(end = 4.dp)
        } else {
            Modifier
                .wrapContentSize()
                .align(Alignment.BottomCenter)
                .padding(bottom = 4.dp)
        },
        isPortrait = isPortrait,
        elements = actions.filter { it.visible && EditorTopBarActionType.rightTypes().contains(it.type) },
        onLongClick = onLongClick,
        onClick = onClick,
        onPositioned = onPositioned,
    )
}

@Composable
private fun ContentGroup(
    modifier: Modifier,
    isPortrait: Boolean,
    elements: List<EditorTopBarAction>,
    onLongClick: (EditorTopBarAction) -> Unit,
    onClick: (EditorTopBarActionType) -> Unit,
    onPositioned: (EditorTopBarActionType, Rect) -> Unit,
) {
    // Portrait lays the elements along a vertically centered Row, and landscape stacks them in a
    // horizontally centered Column.
    if (isPortrait) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Elements(
                isPortrait = true,
                elements = elements,
                onLongClick = onLongClick,
                onClick = onClick,
                onPositioned = onPositioned,
            )
        }
    } else {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Elements(
                isPortrait = false,
                elements = elements,
                onLongClick = onLongClick,
                onClick = onClick,
                onPositioned = onPositioned,
            )
        }
    }
}

@Composable
private fun Elements(
    isPortrait: Boolean,
    elements: List<EditorTopBarAction>,
    onLongClick: (EditorTopBarAction) -> Unit,
    onClick: (EditorTopBarActionType) -> Unit,
    onPositioned: (EditorTopBarActionType, Rect) -> Unit
) {
    // The default tint is resolved once here and reused for every icon that is not highlighted.
    val tint = iconTint(LocalContext.current)

    // Each slot is 44 by 48 dp in portrait and 48 by 48 dp in landscape, so three actions in a
    // portrait group take 132 dp of width.
    elements.forEach { element ->
        val modifier = Modifier
            .width(if (isPortrait) {
                44.dp
            } else {
                48.dp
            })
            .height(48.dp)

        if (element.visible) {
            // Root-relative float coordinates are rounded to whole pixels, and the measured pixel
            // size is added to them; for example, a position of (10.6, 3.2) with a size of 120 by
            // 130 gives Rect(11, 3, 131, 133).
            val actionModifier = modifier
                // Report the on-screen bounds of the action
                .onGloballyPositioned { coordinates ->
                    coordinates.positionInRoot().let { relativePosition ->
                        val x = relativePosition.x.roundToInt()
                        val y = relativePosition.y.roundToInt()
                        // onGloballyPositioned fires again whenever layout moves the icon, so the
                        // same type may be reported many times and the latest Rect is the current
                        // one.
                        onPositioned(
                            element.type,
                            Rect(
                                x,
                                y,
                                x + coordinates.size.width,
                                y + coordinates.size.height
                            )
                        )
                    }
                }
                .rippleClickable(
                    true,
                    onLongClick = { onLongClick(element) },
                )  {
                    // A plain click forwards only the action's type, while the long click above
                    // passes the full action.
                    onClick(element.type)
                }

            CoreImage(
                modifier = actionModifier,
                iconRes = element.icon,
                tint = ImageTint(
                    if (element.type.isTranslated()) {
                        // Actions whose type reports isTranslated() are drawn with the highlighted
                        // tint instead of the default one.
                        highlightedIconTint(LocalContext.current)
                    } else {
                        tint
                    }
                )
            )
        } else {
            // A hidden action keeps its slot as an empty Spacer of the same size; only the center
            // group reaches this branch, because the other groups drop hidden actions.
            Spacer(modifier)
        }
    }
}

/**
 * The warning is suppressed for the underscore-prefixed names of the destructured icon and label.
 */
@Suppress("LocalVariableName")
fun createActions(
    resources: Resources? = null, // Load the translation
    types: Array<out EditorTopBarActionType> = EditorTopBarActionType.values()
): List<EditorTopBarAction> {
    // The when is used as an expression, so it must cover every action type; by default all types
    // are mapped in declaration order.
    return types.map { type ->
        val (_icon, _label) = when (type) {
            EditorTopBarActionType.UNDO -> R.drawable.ic_undo_24dp to R.string.undo
            EditorTopBarActionType.REDO -> R.drawable.ic_redo_24dp to R.string.redo
            EditorTopBarActionType.LAYERS -> R.drawable.editor_layers to R.string.layers
            EditorTopBarActionType.ANIMATION -> R.drawable.editor_animation to R.string.animations
            EditorTopBarActionType.MORE -> R.drawable.ic_more_vert_24dp to R.string.more_options
            EditorTopBarActionType.PRINT -> R.drawable.ic_print_24dp to R.string.order_print
            EditorTopBarActionType.DOWNLOAD -> R.drawable.ic_file_download_24dp to R.string.download
            EditorTopBarActionType.SHARE -> R.drawable.editor_export to R.string.share
            EditorTopBarActionType.SAVE -> R.drawable.ic_save_24dp to R.string.save
            EditorTopBarActionType.DONE -> R.drawable.ic_done_outline_24dp to R.string.done
        }

        // UNDO and REDO start out not visible. The title comes from the given resources when they
        // are non-null, and from resString otherwise.
        EditorTopBarAction(
            type = type,
            visible = type !in listOf(EditorTopBarActionType.UNDO, EditorTopBarActionType.REDO),
            icon = _icon,
            title = resources?.getString(_label) ?: resString(_label)
        )
    }
}

@Preview
@Composable
private fun PreviewEditorTopBar() {
    DorderioTheme {
    }
}

package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.toggleScale
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size as PdfSize
import kotlinx.coroutines.launch

/**
 * Shows a page bitmap scaled to fit inside the given modifier's bounds, keeping its aspect ratio,
 * with no zoom or selection handling.
 */
@Composable
internal fun DocumentPage(
        bitmap: Bitmap,
        modifier: Modifier = Modifier,
        description: String = "",
) {
    Image(bitmap.asImageBitmap(), description, modifier = modifier, contentScale = ContentScale.Fit)
}

/**
 * Draws one page bitmap with a blue overlay for the current text selection on this page. Double
 * tap toggles zoom, long press selects the word under the finger, and a single tap clears the
 * selection.
 */
@Composable
internal fun SingleDocument(
        bitmap: Bitmap,
        pageIndex: Int,
        localZoomState: ZoomState? = null,
        pageSize: PdfSize,
        textSelectionState: TextSelectionState,
) {
    val painter = BitmapPainter(bitmap.asImageBitmap())

    // If the caller passes a zoom state, the caller owns zooming and the zoomable modifier below
    // is left off. Otherwise a state sized to the bitmap's intrinsic size is remembered here.
    val zoomState = localZoomState ?: rememberZoomState(size = painter.intrinsicSize)

    // Stays zero until onSizeChanged reports the first layout, so until then scaleFactor and the
    // matrix are zero.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    val scaleFactor by remember(containerSize.width) {
        derivedStateOf {
            // Scales by the smaller of the two side ratios, so the page fits. A 1080×1920 container with a 612-wide page
            // gives 1080 / 612 ≈ 1.76.
            if (containerSize.width.toFloat() / pageSize.width < containerSize.height.toFloat() / pageSize.height) {
                containerSize.width.toFloat() / pageSize.width
            } else {
                containerSize.height.toFloat() / pageSize.height
            }
        }
    }
    val pdfToViewMatrix by remember {
        derivedStateOf { calculatePdfToViewMatrix(Size(pageSize.width, pageSize.height), scaleFactor) }
    }

    // Half the height left over when the page is fitted to the container's width. With a 1080×1920
    // container and a 612×792 page, the height is 792·1080/612 ≈ 1397.6, so the value is (1920 −
    // 1397.6)·0.5 ≈ 261.2 px of top and bottom padding.
    val verticalSpace by remember {
        derivedStateOf {
            val height = pageSize.height * containerSize.width / pageSize.width
            ((containerSize.height - height).toFloat() * 0.5f)
        }
    }
    // For the same 1080×1920 container and 612×792 page, the width is 612·1920/792 ≈ 1483.6. That
    // gives ≈ −201.8, which the padding below clamps to 0, so only the letterboxed axis gets
    // padding.
    val horizontalSpace by remember {
        derivedStateOf {
            val width = pageSize.width * containerSize.height / pageSize.height
            ((containerSize.width - width).toFloat() * 0.5f)
        }
    }
    val coroutineScope = rememberCoroutineScope()

    // Order matters. onSizeChanged comes before padding, so it measures the full container.
    // pointerInput and the Box content come after padding, so tap offsets and Canvas coordinates
    // start at the page's own corner. That is why the matrix needs no translation for the margins.
    val finalModifier =
            Modifier.fillMaxSize()
                    .let { if (localZoomState == null) it.zoomable(zoomState) else it }
                    .onSizeChanged { containerSize = it }
                    .padding(
                            horizontal =
                                    horizontalSpace.coerceAtLeast(0f).pxToDp(LocalDensity.current),
                            vertical = verticalSpace.coerceAtLeast(0f).pxToDp(LocalDensity.current),
                    )
                    .pointerInput(Unit) {
                        detectTapGestures(
                                onDoubleTap = { offset ->
                                    coroutineScope.launch {
                                        // Only an exact scale of 1 zooms in, to 2.5 around the tap
                                        // point. Any other scale resets to 1.
                                        zoomState.toggleScale(if (zoomState.scale == 1f) 2.5f else 1f, offset)
                                    }
                                },
                                onLongPress = { offset ->
                                    val viewToPdfMatrix =
                                            Matrix().apply {
                                                setFrom(pdfToViewMatrix)
                                                // The inverse maps view (x, y) to (x/s, h − y/s).
                                                // With s ≈ 1.765 and h = 792, a press at (540,
                                                // 698.8) becomes page point (306, 396), the page
                                                // centre.
                                                invert()
                                            }
                                    val positionInPdf = viewToPdfMatrix.map(offset)
                                    coroutineScope.launch {
                                        // The returned value is only logged here. What gets drawn
                                        // comes from textSelectionState.selection below.
                                        val wordHighlight =
                                                textSelectionState.selectWordAtPoint(
                                                        pageIndex,
                                                        positionInPdf.x,
                                                        positionInPdf.y,
                                                )
                                        PdfLog.d("TextSelection", "Word hit: $wordHighlight")
                                    }
                                },
                                onTap = {
                                    coroutineScope.launch { textSelectionState.clearTextSelection() }
                                },
                        )
                    }

    // Ignores selections on other pages and selections with no blocks, so the Canvas is skipped
    // entirely in those cases.
    val selection =
            textSelectionState.selection?.takeIf {
                it.pageIndex == pageIndex && it.textBlocks.isNotEmpty()
            }

    Box(finalModifier) {
        Image(
                painter = painter,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
        )

        selection?.let { selection ->
            val selectionColor = SolidColor(Color.Blue.copy(alpha = 0.25f))
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Blocks are in page coordinates. The same matrix used, inverted, for long presses
                // places them over the image.
                withTransform({ transform(pdfToViewMatrix) }) {
                    selection.textBlocks.forEach {
                        drawRect(
                                brush = selectionColor,
                                topLeft = it.topLeft,
                                size = it.size,
                        )
                    }
                }
            }
        }
    }
}

// Scales page coordinates to view coordinates and flips the y axis, since the page origin is at the bottom.
fun calculatePdfToViewMatrix(pageSize: Size, scaleFactor: Float): Matrix {
    return Matrix().apply {
        // The translation is applied to points first, then the scale. So page y = h lands at view
        // y = 0, and y = 0 lands at h·scaleFactor, e.g. 792·1.765 ≈ 1397.6.
        scale(scaleFactor, -scaleFactor)
        translate(0f, -pageSize.height)
    }
}

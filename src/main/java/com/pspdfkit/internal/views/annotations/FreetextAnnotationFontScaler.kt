/*
 * Decides when resizing a free-text annotation should also rescale its font, and recomputes the
 * text size so the text fits the new box. isContentScalingAvailable allows scaling only during a
 * move event on the bottom-right handle, when the contents are non-empty and the configuration
 * flag is on. scale then fits the text into the new bounding box minus padding on both sides,
 * measuring with the paint that the implementer supplies.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.Paint
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.TextDrawingUtils
import com.pspdfkit.internal.utilities.padding

internal interface FreetextAnnotationFontScaler : AnnotationContentScaler {

    override fun isContentScalingAvailable(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        event: MotionEvent?
    ): Boolean {
        val isTextAnnotation = !annotation.contents.isNullOrEmpty()
        val isMoving = event != null && event.action == MotionEvent.ACTION_MOVE
        val isFontScalingEnabled = configuration.selectedAnnotationFontScalingOnResizeEnabled
        val isMovingFromBottomRightCorner = mode.editModeHandle.scaleHandle == AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT
        return isTextAnnotation && isMoving && isFontScalingEnabled && isMovingFromBottomRightCorner
    }

    override fun scale(annotation: Annotation, oldBoundingBox: PdfRect, newBoundingBox: PdfRect) {
        // Null or empty contents end scaling early, matching the text check in
        // isContentScalingAvailable.
        val text = annotation.contents.takeUnless { it.isNullOrEmpty() } ?: return
        if (annotation !is FreeTextAnnotation) {
            return
        }

        // Only a change in size counts, so a pure move with equal width and height keeps the
        // current text size.
        val didBoundingChange = !(oldBoundingBox.width() == newBoundingBox.width() && oldBoundingBox.height() == newBoundingBox.height())
        if (!didBoundingChange) {
            return
        }

        // Padding applies to both sides of each axis, so a padding of 4 on a 100-wide box leaves
        // 92 for text.
        val padding = annotation.padding * 2
        annotation.textSize = TextDrawingUtils.calculateFittedTextSize(
            text = text,
            textPaint = paintForFontScalingCalculation,
            maxWidth = newBoundingBox.width() - padding,
            maxHeight = newBoundingBox.height() - padding,
            minimumSize = true,
            autoScale = true,
            autoFit = false
        )
    }

    /**
     * Implementers supply the Paint that calculateFittedTextSize measures text with.
     */
    val paintForFontScalingCalculation: Paint
}

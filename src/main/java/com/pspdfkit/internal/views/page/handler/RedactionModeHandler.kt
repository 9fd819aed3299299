package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Handles creation of new redaction annotations, either covering hit text or covering
 * the whole drawn rectangle.
 */
internal class RedactionModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : MarkupAnnotationModeHandler(handler, toolVariant) {

    /**
     * Whether any text was hit when the user started drawing the redaction rectangle.
     */
    private var isRedactingText = false

    /**
     * Partial words are included, so a text redaction covers only the characters that were hit.
     */
    override val onlyIncludeFullWords: Boolean = false

    private fun checkIfTextWasHit(touchedRect: RectF): Boolean {
        // Without a document or page layout, the drag counts as missing text, so the redaction
        // falls back to covering the drawn rectangle.
        val document = document ?: return false
        val pageLayout = pageLayout ?: return false
        val m = pageLayout.getPdfToViewTransformation(null)

        // Convert the view rectangle to PDF coordinates.
        val pdfRect = RectF()
        TransformationUtils.convertViewRectToPdfRect(touchedRect, pdfRect, m)

        // Page text rects are queried in PDF space. Any result means the drag started on text.
        return document.getPageTextRects(pageIndex, pdfRect, true, false).isNotEmpty()
    }

    override fun applyRectsToAnnotation(
        annotation: BaseRectsAnnotation,
        selectedTextRects: List<RectF>,
        selectedScreenRect: RectF
    ) {
        if (isRedactingText) {
            super.applyRectsToAnnotation(annotation, selectedTextRects, selectedScreenRect)
        } else {
            // If we're not currently hitting text, just create a single rectangle containing the
            // entire drawn area.
            val pageLayout = pageLayout ?: return
            val m = pageLayout.getPdfToViewTransformation(null)
            val pdfRect = RectF()
            TransformationUtils.convertViewRectToPdfRect(selectedScreenRect, pdfRect, m);
            // The bounding box and the single rect are the same PDF rect, so the redaction covers
            // exactly the drawn area.
            annotation.boundingBox = pdfRect
            annotation.setRects(listOf(pdfRect))
        }
    }

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
        val annotation = RedactionAnnotation(pageIndex, emptyList())
        annotation.apply {
            color = handler.color
            fillColor = handler.fillColor
            outlineColor = handler.outlineColor
            overlayText = handler.overlayText
            repeatOverlayText = handler.repeatOverlayText
            repeatOverlayText = handler.repeatOverlayText
        }
        return annotation
    }

    override fun mergeMarkupAnnotations() = false

    // We only want to highlight selected text rects if we have selected text at the moment.
    override fun highlightTextRects() = isRedactingText

    override val showSelectionRect
        // Conversely, we only want to display the selection rectangle if no text is selected.
        get() = !isRedactingText

    override fun onMarkingUpStarted(touchRect: RectF) {
        // This is decided once, from where the drag starts. Rect application, highlighting, the
        // selection rectangle and validation all read it, so it must be set before they run.
        isRedactingText = checkIfTextWasHit(touchRect)
    }

    override fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean {
        // abs() accepts rects with inverted edges. For example, a 30x10 box fails this check but
        // can still pass through text mode or a large enough rect.
        val isLargeEnoughBoundingBox = abs(annotation.getBoundingBox().width()) > 20f && abs(annotation.getBoundingBox().height()) > 20f
        return when {
            isLargeEnoughBoundingBox -> true
            isRedactingText && annotation.rects.isNotEmpty() -> true
            else -> annotation.getRects().any { abs(it.width()) > 20f && abs(it.height()) > 20f }
        }
    }

    override fun finishEditing() {
        val redactionAnnotation = annotation

        if (redactionAnnotation != null) {
            val document = document ?: return
            if (!isValidAnnotation(redactionAnnotation)) {
                // If the annotation being edited (in this case, created) is not valid, we remove the annotation from the document.
                CoroutineScope(Dispatchers.Main).launch { document.annotationProvider.removeAnnotationFromPage(redactionAnnotation) }
                annotation = null
            }
        }

        super.finishEditing()
    }

    override fun getAnnotationTool() = AnnotationTool.REDACTION

    override fun getPageModeHandlerType() = PageModeHandlerType.REDACTION_ANNOTATION

    companion object {
        const val MINIMUM_SIZE_PT = 20
    }
}

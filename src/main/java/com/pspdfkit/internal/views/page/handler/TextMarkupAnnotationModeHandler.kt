package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * This class is responsible for creating TextMarkup annotation from text selection data.
 */
abstract class TextMarkupAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    private val tool: AnnotationTool,
    private val type: PageModeHandlerType,
    private val annotationCreator: (pageIndex: Int) -> BaseRectsAnnotation?,
) : MarkupAnnotationModeHandler(handler, toolVariant) {

    /**
     * Creates an annotation instance using [selectedTextRects] as its base {@link BaseRectsAnnotation#getRects()}
     *
     * @param selectedTextRects set of text lines the user has selected
     */
    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? = when {
        // An empty selection yields null, so no annotation is created. Otherwise the selection is
        // only checked for emptiness: the creator gets just pageIndex, and the shown subclasses
        // construct with an empty rect list.
        selectedTextRects.isNotEmpty() -> annotationCreator(pageIndex)
        else -> null
    }

    /**
     * An [AnnotationTool] corresponding to the annotation
     */
    override fun getAnnotationTool(): AnnotationTool {
        // Fixed per subclass through the constructor; never changes after construction.
        return tool
    }

    /**
     * A [com.pspdfkit.internal.views.page.handler.PageModeHandlerType] managed by this handler
     */
    override fun getPageModeHandlerType(): PageModeHandlerType {
        return type
    }
}

/*
 * Sets up the text-markup mode handler for highlighting by passing the HIGHLIGHT tool, the
 * highlight page-mode type and a factory that builds a HighlightAnnotation for a page index with
 * an empty list.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

open class HighlightAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : TextMarkupAnnotationModeHandler(
    handler,
    toolVariant,
    AnnotationTool.HIGHLIGHT,
    PageModeHandlerType.HIGHLIGHT_ANNOTATIONS,
    { pageIndex -> HighlightAnnotation(pageIndex, emptyList()) }
)

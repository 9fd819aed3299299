package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.StrikeOutAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * This class is responsible for creating {@link StrikeOutAnnotation} from text selection data.
 */
class StrikeoutAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : TextMarkupAnnotationModeHandler(
    handler,
    toolVariant,
    AnnotationTool.STRIKEOUT,
    PageModeHandlerType.STRIKEOUT_ANNOTATIONS,
    { pageIndex -> StrikeOutAnnotation(pageIndex, emptyList()) },
)

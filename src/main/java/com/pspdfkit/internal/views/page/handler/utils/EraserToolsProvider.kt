/*
 * Builds eraser drawing objects from an annotation creation handler's context and configuration;
 * @JvmStatic lets Java call these functions as static methods.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.Paint
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.ui.inspector.EraserThemeConfiguration
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView
import kotlin.jvm.JvmStatic

object EraserToolsProvider {
    @JvmStatic
    fun getEraserCirclePaint(handler: AnnotationCreationSpecialModeHandler): Paint {
        return Paint().apply {
            style = Paint.Style.FILL
            color = EraserThemeConfiguration(handler.context).eraserOutlineColor
            isAntiAlias = true
            isDither = true
            // The color filter follows the handler's grayscale and color-inversion flags, and a
            // new Paint is built on every call.
            colorFilter =
                DrawingUtils.getColorFilter(handler.configuration.isToGrayscale, handler.configuration.isInvertColors)
        }
    }

    @JvmStatic
    fun getExtractedAnnotationsView(handler: AnnotationCreationSpecialModeHandler) =
        ShapeAnnotationView(handler.context, handler.configuration, null)
}

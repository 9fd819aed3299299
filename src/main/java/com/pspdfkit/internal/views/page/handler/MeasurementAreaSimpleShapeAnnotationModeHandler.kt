package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Implementation of the special mode handler used for drawing square/rectangle and circle/ellipse area measurement shapes.
 */
class MeasurementAreaSimpleShapeAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    val type: SimpleShape.Type
) : VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape>(handler, toolVariant) {

    // A single special mode handler is used for square and circle drawing, so we have different
    // annotation tools depending on the variant.
    override fun getAnnotationTool(): AnnotationTool =
        if (type == SimpleShape.Type.CIRCLE)
            /**
             * Any type other than CIRCLE falls back to the rectangle tool.
             */
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE else
            AnnotationTool.MEASUREMENT_AREA_RECT

    // This handler will handle square or circle annotations.
    override fun getPageModeHandlerType(): PageModeHandlerType =
        if (type == SimpleShape.Type.CIRCLE)
            /**
             * Must match the tool choice above: circle annotations for CIRCLE, square annotations
             * for every other type.
             */
            PageModeHandlerType.CIRCLE_ANNOTATIONS else
            PageModeHandlerType.SQUARE_ANNOTATIONS

    override fun shouldShowMagnifier(): Boolean {
        // The magnifier is never shown while drawing circles.
        return if (type == SimpleShape.Type.CIRCLE) false else super.shouldShowMagnifier()
    }

    override fun createNewDrawnShape(): SimpleAnnotationShape {
        // The handler's type is forwarded so the shape matches the tool chosen above.
        val shape = SimpleShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            type
        )
        // Scale and precision are read from the handler each time a new shape starts.
        val measurementValueConfiguration = handler.measurementValueConfiguration
        val measurementScale = measurementValueConfiguration.scale
        val measurementPrecision = measurementValueConfiguration.precision
        // Null when the fragment has no document; the area measurement then carries no secondary
        // unit.
        val secondaryMeasurementUnit =
            handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
        shape.measurementProperties = MeasurementProperties(
            measurementScale,
            measurementPrecision,
            MeasurementMode.AREA,
            secondaryMeasurementUnit
        )
        return SimpleAnnotationShape(shape)
    }
}

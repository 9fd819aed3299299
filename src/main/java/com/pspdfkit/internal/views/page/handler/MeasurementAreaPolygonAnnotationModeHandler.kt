/*
 * Creates area-measurement polygon shapes for the base polygon drawing handler. Each new shape
 * takes its stroke, fill, thickness, alpha and border style from the creation handler. It then
 * gets AREA-mode measurement properties built from the handler's current scale and precision and
 * the document's secondary unit. When the magnifier is dismissed, the polygon being drawn shows
 * its measurement text unless it is still in progress.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.Shape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles drawing of area measurement polygon annotations.
 */
class MeasurementAreaPolygonAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : BasePolygonAnnotationModeHandler<PolygonAnnotationShape>(handler, toolVariant) {

    // Area measurement tools are treated as polygon tools, with certain differences like measurement content.
    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.MEASUREMENT_AREA_POLYGON

    // This handler will handle polygon annotations.
    override fun getPageModeHandlerType(): PageModeHandlerType = PageModeHandlerType.POLYGON_ANNOTATIONS

    override fun getNewShapeInstance(): PolygonAnnotationShape {
        val shape = PolygonShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset
        )
        // Scale and precision are read when the shape is created, not when it is drawn.
        val measurementValueConfiguration = handler.measurementValueConfiguration
        val measurementScale = measurementValueConfiguration.scale
        val measurementPrecision = measurementValueConfiguration.precision
        // This is null if the fragment has no document or the conversion returns null, and the
        // properties then carry a null secondary unit.
        val secondaryMeasurementUnit =
            handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
        shape.measurementProperties = MeasurementProperties(
            measurementScale,
            measurementPrecision,
            MeasurementMode.AREA,
            secondaryMeasurementUnit
        )
        return PolygonAnnotationShape(shape)
    }

    override fun dismissMagnifierForMeasurementAnnotations() {
        super.dismissMagnifierForMeasurementAnnotations()
        currentlyDrawnShape?.apply {
            // This runs after the base dismissal and hides the measurement text only while the
            // polygon is still IN_PROGRESS; every other drawing state shows it.
            showMeasurementText(drawingProgress != Shape.DrawingProgress.IN_PROGRESS)
        }
    }
}

/*
 * Creates perimeter measurement annotations as polylines built from the creation handler's current
 * style and measurement settings. The polygon base handler drives drawing, this class supplies the
 * shape to draw into, and a double tap ends the drawing.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles creation of new measurement perimeter annotations, drawn as polylines that carry
 * perimeter measurement properties.
 */
internal class MeasurementPerimeterAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) :
    BasePolygonAnnotationModeHandler<PolylineAnnotationShape>(handler, toolVariant) {

    /**
     * A double tap finishes the shape in progress and returns true to mark the event handled.
     */
    override fun onDoubleTap(x: Float, y: Float): Boolean {
        finishShapeDrawing()
        return true
    }

    override fun getAnnotationTool() = AnnotationTool.MEASUREMENT_PERIMETER

    override fun getNewShapeInstance(): PolylineAnnotationShape {
        val polylineShape = PolylineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds
        ).apply {
            // Scale and precision come from the handler's measurement configuration; the secondary
            // unit is null when the fragment has no document.
            val measurementProperties = handler
                .measurementValueConfiguration
                .run {
                    MeasurementProperties(
                        scale,
                        precision,
                        MeasurementMode.PERIMETER,
                        handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                    )
                }
            // The properties are set on the polyline before it is wrapped, so the returned shape
            // carries them.
            setMeasurementProperties(measurementProperties)
        }
        return PolylineAnnotationShape(polylineShape)
    }

    /**
     * Reports the polyline handler type because perimeters are drawn as polylines.
     */
    override fun getPageModeHandlerType() = PageModeHandlerType.POLYLINE_ANNOTATIONS
}

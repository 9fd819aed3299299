/*
 * Polyline flavour of the shared polygon drawing handler. Each new shape takes color, fill color,
 * thickness, alpha, border style preset and line ends from the creation handler. A double tap ends
 * the shape being drawn.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler responsible for polyline annotations.
 */
public class PolylineAnnotationModeHandler extends BasePolygonAnnotationModeHandler<PolylineAnnotationShape> {

    public PolylineAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationHandler,
                                         @NonNull AnnotationToolVariant annotationToolVariant) {
        super(annotationHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYLINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public PolylineAnnotationShape getNewShapeInstance() {
        //noinspection ConstantConditions
        return new PolylineAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(),
                handler.getAlpha(), handler.getBorderStylePreset(), handler.getLineEnds());
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        finishShapeDrawing();
        return true;
    }
}

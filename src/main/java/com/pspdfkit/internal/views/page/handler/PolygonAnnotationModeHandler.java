/*
 * Polygon flavour of the shared polygon drawing handler. It names the polygon tool and handler
 * type and builds each new shape from the creation handler's current color, fill color, thickness
 * and alpha. The border style preset comes from this handler's own getBorderStylePreset rather
 * than from the creation handler.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler responsible for polygon annotations.
 */
public class PolygonAnnotationModeHandler extends BasePolygonAnnotationModeHandler<PolygonAnnotationShape> {

    public PolygonAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationHandler,
                                        @NonNull AnnotationToolVariant annotationToolVariant) {
        super(annotationHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYGON_ANNOTATIONS;
    }

    @NonNull
    @Override
    public PolygonAnnotationShape getNewShapeInstance() {
        //noinspection ConstantConditions
        return new PolygonAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(),
                handler.getAlpha(), getBorderStylePreset());
    }
}

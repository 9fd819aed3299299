/*
 * Handles drawing of line annotations on a page by specialising the generic shape-annotation
 * handler for the LINE tool. It builds the shape the base class draws into from the creation
 * handler's current style settings, and it passes guide-line drawing to the inherited angular
 * guides.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class LineAnnotationModeHandler extends BaseShapeAnnotationModeHandler<LineAnnotationShape> {

    public LineAnnotationModeHandler( @NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant ) {
        super(handler, toolVariant);
    }

    @Override
    public void drawExtendedGuideLines( PointF topLeft, PointF bottomRight ) {
        // Guide drawing is handed entirely to angularGuides, which gets the same two points
        // unchanged.
        angularGuides.drawGuides(topLeft, bottomRight);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.LINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public LineAnnotationShape createNewDrawnShape() {
        // Every style value is read from the creation handler when this is called, so the new line
        // takes the color, fill, thickness, alpha, border preset and line ends selected at that
        // moment, not later changes.
        return new LineAnnotationShape(
                handler.getColor(),
                handler.getFillColor(),
                handler.getThickness(),
                handler.getAlpha(),
                handler.getBorderStylePreset(),
                handler.getLineEnds()
        );
    }

}

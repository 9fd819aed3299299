/*
 * Handles drawing circle annotations on a page by giving the variant-aware shape base handler a
 * circle-shaped shape to draw. The constructor attaches resize guide lines only when the
 * configuration asks for them. Each new drawn shape takes its colour, fill, thickness, alpha and
 * border preset from the creation handler at the moment it is made.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.DrawingResizeGuidesController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class CircleAnnotationModeHandler extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public CircleAnnotationModeHandler(final @NonNull AnnotationCreationSpecialModeHandler handler, final @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
        final @NonNull PdfConfiguration configuration = handler.getConfiguration();
        // When guides are disabled in the configuration, no guide controller is set here and
        // drawing goes on without guide lines.
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            setGuideLinesController(new DrawingResizeGuidesController(configuration));
        }
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.CIRCLE;
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CIRCLE_ANNOTATIONS;
    }

    @Override
    public @NonNull SimpleAnnotationShape createNewDrawnShape() {
        // The values are read from the handler each time a shape is started, so settings changed
        // between two circles apply to the next one only.
        return new SimpleAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(), handler.getAlpha(), getBorderStylePreset(), SimpleShape.Type.CIRCLE);
    }

}

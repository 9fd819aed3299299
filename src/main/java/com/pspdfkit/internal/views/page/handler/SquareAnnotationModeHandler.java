/*
 * Handles drawing square annotations on top of the base shape handler. The constructor may install
 * resize guides, and createNewDrawnShape builds each new shape from the creation handler's current
 * style settings.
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

/**
 * A mode handler which is responsible for drawing square annotations.
 */
public class SquareAnnotationModeHandler extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public SquareAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
        PdfConfiguration config = handler.getConfiguration();
        // Guides are set only when the configuration enables resize guides; otherwise no guide
        // controller is set here.
        if (config.getSelectedAnnotationResizeGuidesEnabled()) {
            setGuideLinesController(new DrawingResizeGuidesController(config));
        }
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUARE;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SQUARE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public SimpleAnnotationShape createNewDrawnShape() {
        // Color, fill, thickness, alpha and border preset are read on every call, so each new
        // square picks up style changes made since the previous one.
        return new SimpleAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(), handler.getAlpha(),
            getBorderStylePreset(), SimpleShape.Type.SQUARE);
    }
}

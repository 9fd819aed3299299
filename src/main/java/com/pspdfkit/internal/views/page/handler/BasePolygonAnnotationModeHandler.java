package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape;
import com.pspdfkit.internal.annotations.shapes.annotations.BaseLineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.page.handler.utils.SnapToClosePolygonalShapeHelper;
import com.pspdfkit.internal.views.utils.PointUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Base polygon annotation handler. Contains common functionality for polygon shape creation. In addition this
 * handler contains all of the common code for changing the properties of an ongoing polygonal annotation
 * drawing (e.g. color, fill color, thickness, border style, border effect).
 *
 * @param <T> Class for the underlying shape that is drawn.
 */
public abstract class BasePolygonAnnotationModeHandler<T extends BaseLineAnnotationShape> extends
        VariantAwareBaseShapeAnnotationModeHandler<T> implements AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {
    /**
     * Page-space coordinates (view position divided by currentScale), captured on each touch down.
     * Multiply by currentScale to get view coordinates.
     */
    private PointF firstPointInShape;
    private SnapToClosePolygonalShapeHelper snapToClosePolygonalShapeHelper;
    private boolean isPointWithinSnapToCloseThreshold = false;

    public BasePolygonAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    public abstract @NonNull T getNewShapeInstance();

    @Override
    public final void onEnterMode(@NonNull SpecialModeView specialModeView) {
        super.onEnterMode(specialModeView);
        // Registered on every mode entry. It is removed again in onChangeMode and onRecycleMode.
        this.handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        snapToClosePolygonalShapeHelper = new SnapToClosePolygonalShapeHelper(this.handler.getContext());
    }

    //region Touch handling
    @Override
    public final void onTouchDown(float viewX, float viewY) {
        super.onTouchDown(viewX, viewY);
        if (currentlyDrawnShape == null) {
            return;
        }
        currentlyDrawnShape.setTouching(true);
        firstPointInShape = currentlyDrawnShape.getFirstPoint();
        // Cleared on every touch down. Otherwise a snap left over from the previous drag would
        // close the shape on this touch up, even if the finger never moved.
        isPointWithinSnapToCloseThreshold = false; // Reset to ensure its value is always correct
    }

    @Override
    public final void onTouchUp() {
        if (currentlyDrawnShape == null) {
            return;
        }
        currentlyDrawnShape.setTouching(false);
        commonTouchEnd();
        // Closing runs after commonTouchEnd has saved, so the snapped pending point is in place
        // before closeShape replaces it with the first point.
        if (isPointWithinSnapToCloseThreshold) {
            closeShape();
        }
    }

    @Override
    public final void onTouchCancel() {
        if (currentlyDrawnShape == null) {
            return;
        }
        //removes last pending point
        currentlyDrawnShape.removeLastPoint();
        commonTouchEnd();
    }

    private void commonTouchEnd() {
        hideGuides();
        invalidateRenderedShapes();
        saveAnnotations();
        dismissMagnifierForMeasurementAnnotations();
    }

    @Override
    public boolean onDoubleTap(float viewX, float viewY) {
        if (currentlyDrawnShape == null) {
            return false;
        }
        //inserts a new point at the specified location and finishes the shape
        final PointF docPoint = new PointF(viewX / this.currentScale, viewY / this.currentScale);
        dismissMagnifierForMeasurementAnnotations();
        invalidateRenderedShapes();
        // The tapped point, in page units, is added as a vertex. closeShape then removes it again and appends
        // the first point instead.
        currentlyDrawnShape.addPoint(docPoint, pdfToViewTransformation, currentScale);
        closeShape();
        return true;
    }

    @Override
    public void onTouchMove(float viewX, float viewY) {
        // Uses the same page units as firstPointInShape, so the threshold check compares like with
        // like.
        final PointF point = new PointF(viewX / this.currentScale, viewY / this.currentScale);
        // Set before delegating, so any snapping lookup made during the super call sees this
        // move's result. It stays false while snap-to-self is disabled.
        isPointWithinSnapToCloseThreshold =
                snapToClosePolygonalShapeHelper.isSnapToSelfEnabled()
                        && PointUtils.arePointsWithinThreshold(point, firstPointInShape, snapToClosePolygonalShapeHelper.getSnappingThreshold());
        super.onTouchMove(viewX, viewY);
    }

    @Override
    public PointF getSnappingPointForTouchMove(PointF point) {
        // use snapping to first point and close the polygon
        if (firstPointInShape != null && isPointWithinSnapToCloseThreshold) {
            // Converts the first point back to view coordinates. For example, (100, 50) at scale 2
            // gives (200, 100).
            return new PointF(firstPointInShape.x * currentScale, firstPointInShape.y * currentScale);
        }
        // use snapping to angular guides
        return super.getSnappingPointForTouchMove(point);
    }
    //endregion

    @Override
    public void drawExtendedGuideLines(PointF normalizedViewPoint, PointF constraintDirectionViewPoint) {
        if (currentlyDrawnShape == null) {
            return;
        }
        PointF lastPoint = currentlyDrawnShape.getLastPoint();
        if (lastPoint != null) {
            // Convert the last document coordinate point to view coordinates for the guides.
            final PointF lastPointInView = new PointF();
            lastPointInView.set(lastPoint.x * currentScale, lastPoint.y * currentScale);
            angularGuides.drawGuides(lastPointInView, constraintDirectionViewPoint);
            angularGuides.drawScaleAdjustedSelfGuides(lastPointInView, constraintDirectionViewPoint, currentlyDrawnShape.getPoints(), currentScale);
        } else {
            angularGuides.drawGuides(normalizedViewPoint, constraintDirectionViewPoint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The close indicator only appears when closing is actually possible: the shape must have
        // more than three points and the finger must be near the first point.
        if (currentlyDrawnShape != null && isPointWithinSnapToCloseThreshold && canCloseShape()) {
            snapToClosePolygonalShapeHelper.onDraw(canvas, firstPointInShape, pageLayout.getZoomScale());
        }
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public final T createNewDrawnShape() {
        // Reuses the ongoing shape, so each new touch adds points to the same polygon until it is
        // finished.
        if (currentlyDrawnShape == null) {
            currentlyDrawnShape = getNewShapeInstance();
        }
        currentlyDrawnShape.setDrawingProgress(Shape.DrawingProgress.IN_PROGRESS);
        return (T) currentlyDrawnShape;
    }

    public boolean hasAnnotationCreationModeSettingsChanged() {
        // Having no shape counts as changed. Otherwise any difference in color, fill, thickness,
        // border preset, alpha or line ends against the current settings counts as a change.
        return currentlyDrawnShape == null || !currentlyDrawnShape.hasProperties(handler.getColor(), handler.getFillColor(), handler.getThickness(),
                handler.getBorderStylePreset().getBorderStyle(),
                handler.getBorderStylePreset().getBorderEffect(),
                handler.getBorderStylePreset().getBorderEffectIntensity(),
                handler.getBorderStylePreset().getDashArray(),
                handler.getAlpha(),
                handler.getLineEnds());
    }

    /**
     * This will reset the currently active drawing if the common properties
     * ({@link AnnotationManager.OnAnnotationCreationModeSettingsChangeListener}) changed.
     * It will try to finish the shape.
     *
     * @param controller Instance of {@link AnnotationCreationController} which contains controller properties.
     */
    @Override
    public final void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        if (currentlyDrawnShape == null) {
            return;
        }
        // Changed settings end the current polygon, so the next touch starts a new shape with the
        // new properties.
        if (hasAnnotationCreationModeSettingsChanged()) {
            finishShapeDrawing();
        }
    }

    @Override
    public final boolean onChangeMode() {
        // Unregisters before the super call, so no settings change can reach this handler while it
        // switches modes.
        removeListeners();
        return super.onChangeMode();
    }

    @Override
    public final boolean onRecycleMode() {
        removeListeners();
        return super.onRecycleMode();
    }

    private void removeListeners() {
        handler.getAnnotationEventDispatcher().removeOnAnnotationCreationModeSettingsChangeListener(this);
    }

    /**
     * Finishes currently drawn shape. Stops updating the shape and clears it.
     */
    public void finishShapeDrawing() {
        if (currentlyDrawnShape == null) {
            return;
        }
        // Finish and redraw happen before the field is cleared. Once it is null, the next touch
        // creates a fresh shape in createNewDrawnShape.
        currentlyDrawnShape.finish();
        invalidateRenderedShapes();
        currentlyDrawnShape = null;
    }

    //region Helpers

    private boolean canCloseShape() {
        if (currentlyDrawnShape == null) {
            return false;
        }

        // The last point is the pending one under the finger, and closeShape replaces it with the
        // first point. Four points, for example, yield a closed triangle of three distinct
        // vertices plus the repeated first point.
        return this.currentlyDrawnShape.getNumberOfPoints() > 3;
    }

    /**
     * Finish and close the shape as a polygon.
     */
    private void closeShape() {
        if (currentlyDrawnShape != null &&
                currentlyDrawnShape.isShapeValid() &&
                canCloseShape()) {
            currentlyDrawnShape.setTouching(false);
            // The pending last point is replaced by the exact first point, so the polygon closes
            // precisely rather than merely near it.
            currentlyDrawnShape.removeLastPoint();
            currentlyDrawnShape.addPoint(
                    firstPointInShape, pdfToViewTransformation, currentScale);
            finishShapeDrawing();
        }
    }
    //endregion
}

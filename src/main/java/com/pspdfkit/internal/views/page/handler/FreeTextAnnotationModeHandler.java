/*
 * Lets the user place free text and callout annotations by tapping a page. A gesture detector
 * accepts a tap that stayed within the touch slop. It then closes the open editor in every active
 * free text handler and builds a new annotation at the tap, sized and clamped in PDF coordinates
 * and styled from the creation handler, then adds it to the page. While an annotation is being
 * edited, touches go to the page editor first, and settings changes or deselection update or clear
 * that state. onEnterMode must run first, because it sets the page layout and document and
 * registers the listeners that the exit, recycle and change-mode methods remove.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.FreeTextAnnotationExtensions;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public class FreeTextAnnotationModeHandler implements AnnotationPageModeHandler,
    AnnotationManager.OnAnnotationCreationModeSettingsChangeListener,
    AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * Default side length of a new text box in dp, before it is scaled by zoom, turned into PDF
     * units and raised to the minimal size.
     */
    private static final int DEFAULT_ANNOTATION_SIZE_DP = 80;

    @NonNull private final GestureDetector gestureDetector;
    @NonNull private final Context context;
    @NonNull private final AnnotationCreationSpecialModeHandler handler;
    @NonNull private final AnnotationTool annotationTool;
    /**
     * Raw screen position of the last down event, compared with the confirmed tap; it is null
     * before the first down and after a cancel.
     */
    @Nullable private Point lastDownEvent;
    @NonNull private final AnnotationToolVariant toolVariant;

    /**
     * Annotation this handler is currently editing; while it is non-null, touch events are offered
     * to the page editor before the gesture detector.
     */
    @Nullable private FreeTextAnnotation editedAnnotation = null;

    /**
     * Kept in a field so removeListeners can unregister the same listener instance that
     * onEnterMode added.
     */
    @Nullable private SimpleDocumentListener documentListener;

    /**
     * Set only in onEnterMode; startFreeTextEditor and finishFreeTextEditor both dereference it.
     */
    private PageLayout pageLayout;
    @Nullable private PdfDocument document;

    public class FreeTextAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Raw coordinates are stored so the slop check compares screen positions, independent
            // of page zoom or scroll.
            lastDownEvent = new Point((int) e.getRawX(), (int) e.getRawY());
            // We just need to declare that we care about the rest of the stream.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull final MotionEvent e) {
            // A tap counts only if a down was recorded and the finger stayed within the slop
            // threshold; a tap that moved returns false and is left unhandled.
            if (lastDownEvent != null && !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) e.getRawX(), (int) e.getRawY())) {
                // Finish editing in every free text handler before starting a new editor here.
                final List<AnnotationPageModeHandler> pageModeHandlers = handler.getActivePageModeHandlers();
                for (final AnnotationPageModeHandler pageModeHandler : pageModeHandlers) {
                    if (!(pageModeHandler instanceof FreeTextAnnotationModeHandler)) {
                        continue;
                    }

                    final FreeTextAnnotationModeHandler modeHandler = (FreeTextAnnotationModeHandler) pageModeHandler;
                    // Only the handler that received the tap passes true, so only its deselection
                    // is reported as user-triggered; editors on other pages are closed as non-user
                    // actions.
                    modeHandler.finishFreeTextEditor(pageModeHandler == FreeTextAnnotationModeHandler.this);
                }

                // The editor is placed at view-local coordinates, not the raw ones used for the
                // slop check.
                startFreeTextEditor(e.getX(), e.getY());
                return true;
            }
            return false;
        }
    }

    public FreeTextAnnotationModeHandler(final @NonNull AnnotationCreationSpecialModeHandler handler,
                                         final @NonNull AnnotationTool annotationTool,
                                         final @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        context = handler.getContext();
        this.annotationTool = annotationTool;
        gestureDetector = new GestureDetector(handler.getContext(), new FreeTextAnnotationGestureListener());
    }

    private void removeListeners() {
        handler.getAnnotationEventDispatcher().removeOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().removeOnAnnotationDeselectedListener(this);

        if (documentListener != null) {
            handler.getFragment().removeDocumentListener(documentListener);
        }
    }

    private void startFreeTextEditor(final float x, final float y) {
        // Without a document, for example before onEnterMode, no annotation is created.
        if (document == null) {
            return;
        }

        // The same PDF-to-view transform is used to convert both the box size and the tap point,
        // so they share one coordinate space.
        final Matrix pdfToViewTransformation = pageLayout.getPdfToViewTransformation(null);

        float minimalFreeTextSize = FreeTextAnnotationExtensions.getMinimalFreeTextSize(handler.getThickness(), handler.getTextSize());
        float annotationSize = ViewUtils.dpToPx(pageLayout.getContext(), DEFAULT_ANNOTATION_SIZE_DP);
        // The default size is scaled by zoom before conversion, so the box stays about 80 dp on
        // screen. With density 2 and zoom 1.5 it is 240 view pixels; if the transform maps 3 view
        // pixels to one PDF unit, that gives 80 units, unless the minimal size from thickness and
        // text size is larger.
        annotationSize = Math.max(minimalFreeTextSize,
                TransformationUtils.convertViewSizeToPdfSize(annotationSize * pageLayout.getState().getZoom(), pdfToViewTransformation));

        final PointF location = new PointF(x, y);
        TransformationUtils.convertViewPointToPdfPoint(location, pdfToViewTransformation);

        // PDF y grows upward, so the box hangs down from the tap. A tap at PDF (100, 700) with
        // size 80 gives left 100, top 700, right 180, bottom 620.
        RectF rectForFreeText = new RectF(location.x, location.y, location.x + annotationSize, location.y - annotationSize);

        Size pageSize = document.getPageSize(pageLayout.getState().getPageIndex());
        // The page bounds use the same top-above-bottom convention (top is the page height, bottom
        // is 0), so a box near an edge is kept within the page.
        DrawingUtils.clampPdfRectToRect(rectForFreeText, new RectF(0, pageSize.height, pageSize.width, 0));

        // Scrolls the parent view toward the new box's area on this page before the annotation is
        // created and added.
        pageLayout.getParentView().scrollTo(rectForFreeText, pageLayout.getState().getPageIndex(), 200, false);
        editedAnnotation = new FreeTextAnnotation(pageLayout.getState().getPageIndex(), rectForFreeText, "");
        handler.applyAnnotationDefaults(editedAnnotation);
        editedAnnotation.setColor(handler.getColor());
        editedAnnotation.setTextSize(handler.getTextSize());
        editedAnnotation.setFillColor(handler.getFillColor());
        editedAnnotation.setAlpha(handler.getAlpha());
        final BorderStylePreset borderStylePreset = handler.getBorderStylePreset();
        editedAnnotation.setBorderStyle(borderStylePreset.getBorderStyle());
        editedAnnotation.setBorderEffect(borderStylePreset.getBorderEffect());
        editedAnnotation.setBorderEffectIntensity(borderStylePreset.getBorderEffectIntensity());
        editedAnnotation.setBorderDashArray(borderStylePreset.getDashArray());
        // Without a border in the preset the width is set to 1 instead of the chosen thickness.
        if (borderStylePreset.hasBorder()) {
            editedAnnotation.setBorderWidth(handler.getThickness());
        } else {
            editedAnnotation.setBorderWidth(1);
        }
        editedAnnotation.setFontName(handler.getFont().getName());

        // Callouts fit the box to the text first, because the callout points are computed from the
        // fitted bounding box.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            editedAnnotation.setIntent(FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT);
            editedAnnotation.setLineEnd(handler.getLineEnds().first);
            FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                    editedAnnotation,
                    pageSize,
                    FreeTextAnnotationUtils.ScaleMode.SCALE,
                    FreeTextAnnotationUtils.ScaleMode.SCALE, null);

            RectF bbox = editedAnnotation.getBoundingBox(rectForFreeText);

            // The first callout point lies left of the annotation box, clamped to non-negative
            // coordinates; the remaining points are positioned afterwards.
            List<PointF> calloutPoints = new ArrayList<>();
            // The first point sits 100 units left of and 50 below the box centre, clamped at 0:
            // with left 60 and centerY 30 it becomes (0, 0), with left 300 and centerY 500 it
            // becomes (200, 450).
            calloutPoints.add(new PointF(
                    Math.max(0, bbox.left - 100),
                    Math.max(0, bbox.centerY() - 50))
            );
            calloutPoints.add(new PointF());
            calloutPoints.add(new PointF());
            editedAnnotation.setCallOutPoints(calloutPoints);
            // Runs only after the three-point list has been set on the annotation, so it works on
            // all three entries.
            FreeTextAnnotationExtensions.positionCallOutPoints(editedAnnotation);

        } else {
            // The per-tool and per-variant configuration may be null, in which case the box keeps
            // the size computed above.
            final @Nullable FreeTextAnnotationConfiguration annotationConfiguration = handler.getFragment()
                .getAnnotationConfiguration().get(
                    annotationTool,
                    toolVariant,
                    FreeTextAnnotationConfiguration.class);

            // Reset rotation when adding a new free text
            editedAnnotation.setRotation(0);

            if (annotationConfiguration != null) {
                // Horizontal resizing takes precedence and scales both modes; with only vertical
                // resizing, the first mode stays fixed and the second scales.
                if (annotationConfiguration.isHorizontalResizingEnabled()) {
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                            editedAnnotation,
                            pageSize,
                            FreeTextAnnotationUtils.ScaleMode.SCALE,
                            FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                } else if (annotationConfiguration.isVerticalResizingEnabled()) {
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                            editedAnnotation,
                            pageSize,
                            FreeTextAnnotationUtils.ScaleMode.FIXED,
                            FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                }
            }
        }

        // Added only after every style, size and callout setting has been applied.
        handler.getFragment().addAnnotationToPage(editedAnnotation, true);
    }

    /**
     * Does nothing when no annotation is being edited; otherwise it clears the page editor's
     * selection and drops the reference, so later touches go to the gesture detector again.
     */
    public void finishFreeTextEditor(boolean userActionTriggered) {
        if (editedAnnotation == null) {
            return;
        }
        pageLayout.getPageEditor().clearSelection(false, userActionTriggered);
        editedAnnotation = null;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {
        // We don't care.
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Clearing the stored down point on cancel keeps a cancelled gesture from passing the slop
        // check.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clear the last down event.
            lastDownEvent = null;
        }

        // Short-circuit order matters: an event the page editor consumes during editing never
        // reaches the gesture detector, so taps inside the open editor don't start another
        // annotation.
        return editedAnnotation != null && pageLayout.getPageEditor().dispatchTouchEvent(event) ||
            gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to do.
    }

    @Override
    public boolean onExitMode() {
        // Exit reuses onChangeMode to drop listeners, then tells the creation handler; all three
        // lifecycle methods return false.
        onChangeMode();

        handler.onExitAnnotationCreationMode(this);

        // We don't have anything to dispose just stop listening to the events.
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        // Recycling removes the same listeners as a mode change, but reports recycling to the
        // creation handler rather than exit.
        removeListeners();

        handler.onRecycleAnnotationCreationMode(this);

        // We don't have anything to dispose just stop listening to the events.
        return false;
    }

    @Override
    public boolean onChangeMode() {
        removeListeners();

        // We don't have anything to dispose just stop listening to the events.
        return false;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView view) {
        // These fields must be set before any tap reaches startFreeTextEditor, which depends on
        // both.
        pageLayout = view.getParentView();
        document = pageLayout.getState().getDocument();

        // Register listeners.
        handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().addOnAnnotationDeselectedListener(this);

        handler.onEnterAnnotationCreationMode(this);

        documentListener = new SimpleDocumentListener() {
            @Override
            public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
                // The editor stays open when the new current page is this page or any part of this
                // page is still on screen; otherwise it is closed as a non-user action.
                if (pageIndex == pageLayout.getState().getPageIndex() || pageLayout.getLocalVisibleRect(new Rect())) {
                    return;
                }
                // Page isn't visible any more.
                finishFreeTextEditor(false);
            }
        };

        handler.getFragment().addDocumentListener(documentListener);
    }

    @Override public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // Only colour, text size, fill and alpha follow live setting changes; border style, width
        // and font keep the values set at creation.
        if (editedAnnotation != null) {
            editedAnnotation.setColor(controller.getColor());
            editedAnnotation.setTextSize(controller.getTextSize());
            editedAnnotation.setFillColor(controller.getFillColor());
            editedAnnotation.setAlpha(controller.getAlpha());

            // The style has changed, rebuild the view to reflect this.
            pageLayout.getPageEditor().refreshSelectedAnnotationViews();
        }
    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean b) {
        // Compared by reference, so only deselecting this handler's own annotation clears the
        // editing state and sends touches back to the gesture detector.
        if (annotation == editedAnnotation) {
            editedAnnotation = null;
        }
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        // The type follows the tool given to the constructor; any tool other than FREETEXT_CALLOUT
        // is reported as plain free text.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            return PageModeHandlerType.FREETEXT_CALLOUT_ANNOTATIONS;
        } else {
            return PageModeHandlerType.FREETEXT_ANNOTATIONS;
        }
    }
}

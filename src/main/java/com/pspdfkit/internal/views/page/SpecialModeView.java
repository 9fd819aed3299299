/*
 * Routes drawing and touch input for one page to whichever mode handler is current, plus an
 * optional extra handler that is drawn and updated alongside it. The enter methods build the
 * handler for annotation creation, content editing or text selection, let the previous handler
 * wind down, and then call onEnterMode with this view. exitSpecialMode and recycle drop the
 * current handler, redrawing only when it asks for that. updateView pushes the parent PageLayout's
 * PDF-to-view transformation to both handlers and schedules a redraw. The view expects to sit
 * directly inside a PageLayout, because several methods cast getParent to that type.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.instant.internal.views.page.InstantCommentMarkerCreationModeHandler;
import com.pspdfkit.instant.internal.views.page.InstantHighlightCommentCreationModeHandler;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.ui.ImmersiveModeManager;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.handler.AnnotationMultiSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler;
import com.pspdfkit.internal.views.page.handler.CameraImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.CircleAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;
import com.pspdfkit.internal.views.page.handler.EraserAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.FreeTextAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.GalleryImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.InkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.LineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MagicInkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaPolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaSimpleShapeAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementDistanceAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementPerimeterAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.NoneAnnotationSelectedModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType;
import com.pspdfkit.internal.views.page.handler.PolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.PolylineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.RedactionModeHandler;
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SoundAnnotationCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquareAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquigglyAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StrikeoutAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.UnderlineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.EraserToolsProvider;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

/**
 * View that delegates drawing and touches of the page to the active special mode handler.
 */
public class SpecialModeView extends View implements Recyclable {
    /**
     * Tag for the PdfLog debug messages written when entering annotation creation mode and when
     * leaving a mode.
     */
    private final String LOG_TAG = "PSPDF.SpecialModeView";

    /**
     * Only the signature handler receives this detector; no other handler built here is given it.
     */
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    /**
     * A manager class to help us correctly restore immersive mode if needed.
     */
    @Nullable private final ImmersiveModeManager immersiveModeManager;

    /**
     * Additional handler that is drawn and updated together with the current mode handler.
     */
    @Nullable private PageModeHandler pageModeHandlerViewHolder;
    /**
     * Current active mode handler.
     */
    @Nullable private PageModeHandler currentModeHandler;

    /**
     * The immersive mode manager is looked up once from the context; when it is null, touches
     * never try to restore immersive mode.
     */
    public SpecialModeView(@NonNull Context context, @NonNull AnnotationHitDetector annotationHitDetector) {
        super(context);
        immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        this.annotationHitDetector = annotationHitDetector;
    }

    /**
     * Any current handler that is not of type TEXT_SELECTION is cast to AnnotationPageModeHandler,
     * so it must be one or the cast throws ClassCastException.
     */
    public void enterAnnotationCreationMode(
            @NonNull AnnotationTool annotationTool,
            @NonNull AnnotationToolVariant annotationToolVariant,
            @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler
    ) {
        PdfLog.d(LOG_TAG, "Entering annotation creation mode for " + annotationTool + ".");

        if (currentModeHandler != null) {
            if (currentModeHandler.getPageModeHandlerType() == PageModeHandlerType.TEXT_SELECTION) {
                // Always exit text selection mode.
                exitSpecialMode();
            } else {
                // If there is already a handler for that tool don't create a new one.
                final AnnotationPageModeHandler annotationPageModeHandler = (AnnotationPageModeHandler) currentModeHandler;
                // Both the tool and the variant must match to keep the existing handler; for
                // example, the same tool with a different variant still builds a new handler.
                if (annotationPageModeHandler.getAnnotationTool().equals(annotationTool)
                        && annotationPageModeHandler.getAnnotationToolVariant().equals(annotationToolVariant)) {
                    // Returning here keeps the running handler and its state, and neither
                    // onEnterMode nor updateView runs again.
                    return;
                }

                // Refresh the view if the previous handler requests it.
                if (currentModeHandler.onChangeMode()) {
                    // The old handler receives onChangeMode instead of onExitMode, and the redraw
                    // happens while it is still current, before the switch replaces it.
                    updateView();
                }
            }
        }

        // Each tool maps to one handler class, and a few share one: FREETEXT and FREETEXT_CALLOUT,
        // as well as MEASUREMENT_DISTANCE and MEASUREMENT_SCALE_CALIBRATION, pass the tool itself
        // so the handler can tell them apart.
        switch (annotationTool) {
            case INK:
                currentModeHandler = new InkAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case MAGIC_INK:
                currentModeHandler = new MagicInkAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case ERASER:
                // The eraser handler takes no variant; its circle paint and its
                // extracted-annotations view both come from EraserToolsProvider, built from the
                // same special mode handler.
                currentModeHandler = new EraserAnnotationModeHandler(
                        annotationCreationSpecialModeHandler,
                        EraserToolsProvider.getEraserCirclePaint(annotationCreationSpecialModeHandler),
                        EraserToolsProvider.getExtractedAnnotationsView(annotationCreationSpecialModeHandler));
                break;
            case NOTE:
                currentModeHandler = new NoteCreationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case HIGHLIGHT:
                currentModeHandler = new HighlightAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case SQUIGGLY:
                currentModeHandler = new SquigglyAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case UNDERLINE:
                currentModeHandler = new UnderlineAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case STRIKEOUT:
                currentModeHandler = new StrikeoutAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case FREETEXT_CALLOUT:
            case FREETEXT:
                currentModeHandler = new FreeTextAnnotationModeHandler(
                        annotationCreationSpecialModeHandler,
                        annotationTool,
                        annotationToolVariant);
                break;
            case STAMP:
                currentModeHandler = new StampAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case IMAGE:
                currentModeHandler = new GalleryImageStampAnnotationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case CAMERA:
                currentModeHandler = new CameraImageStampAnnotationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case LINE:
                currentModeHandler = new LineAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case SQUARE:
                currentModeHandler = new SquareAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case CIRCLE:
                currentModeHandler = new CircleAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case POLYGON:
                currentModeHandler = new PolygonAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case POLYLINE:
                currentModeHandler = new PolylineAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case SIGNATURE:
                currentModeHandler = new SignatureAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant, annotationHitDetector);
                break;
            case REDACTION:
                currentModeHandler = new RedactionModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case SOUND:
                currentModeHandler = new SoundAnnotationCreationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case INSTANT_COMMENT_MARKER:
                currentModeHandler = new InstantCommentMarkerCreationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case INSTANT_HIGHLIGHT_COMMENT:
                currentModeHandler = new InstantHighlightCommentCreationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_DISTANCE:
            case MEASUREMENT_SCALE_CALIBRATION:
                currentModeHandler = new MeasurementDistanceAnnotationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant, annotationTool);
                break;
            case MEASUREMENT_PERIMETER:
                currentModeHandler =
                        new MeasurementPerimeterAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_AREA_POLYGON:
                currentModeHandler =
                        new MeasurementAreaPolygonAnnotationModeHandler(annotationCreationSpecialModeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_AREA_ELLIPSE:
                // The ellipse and rectangle area tools share one handler class and differ only in
                // the SimpleShape type, CIRCLE or SQUARE, passed here.
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant, SimpleShape.Type.CIRCLE);
                break;
            case MEASUREMENT_AREA_RECT:
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(
                        annotationCreationSpecialModeHandler, annotationToolVariant, SimpleShape.Type.SQUARE);
                break;
            // Multi-selection and NONE handlers take neither a tool nor a variant.
            case ANNOTATION_MULTI_SELECTION:
                currentModeHandler = new AnnotationMultiSelectionModeHandler(annotationCreationSpecialModeHandler);
                break;
            case NONE:
                currentModeHandler = new NoneAnnotationSelectedModeHandler(annotationCreationSpecialModeHandler);
                break;
            // A tool with no case here leaves currentModeHandler as it was before the switch.
            default:
                break;
        }

        // onEnterMode receives this view, and updateView then hands the new handler the current
        // transformation and schedules its first draw.
        currentModeHandler.onEnterMode(this);
        updateView();
    }

    /**
     * The old handler gets onExitMode, but its return value is ignored and, unlike the other entry
     * paths, no updateView follows. The page index is read from the parent PageLayout's state, so
     * the view must be attached to a PageLayout that has state.
     */
    public void enterContentEditingMode(@NonNull ContentEditingSpecialModeHandler contentEditingSpecialModeHandler) {
        if (currentModeHandler != null) {
            currentModeHandler.onExitMode();
        }
        currentModeHandler = new ContentEditingModeHandler(contentEditingSpecialModeHandler, getContext(),
                getParentView().getState().getPageIndex());
        currentModeHandler.onEnterMode(this);
    }

    /**
     * When a text selection handler is already current, only its selection is replaced, and
     * onEnterMode is not called again.
     */
    public void enterTextSelectionMode(
            @NonNull TextSelection textSelection,
            @NonNull TextSelectionSpecialModeHandler textSelectionSpecialModeHandler
    ) {
        if (currentModeHandler != null) {
            if (currentModeHandler instanceof TextSelectionModeHandler) {
                ((TextSelectionModeHandler) currentModeHandler).setTextSelection(textSelection);
                return;
            } else {
                // Exit old mode.
                currentModeHandler.onExitMode();
            }
        }

        // The new handler is entered without a following updateView, so it gets no transformation
        // from this method.
        currentModeHandler = new TextSelectionModeHandler(textSelection, textSelectionSpecialModeHandler);
        currentModeHandler.onEnterMode(this);
    }

    /**
     * Does nothing when no handler is current, so calling it twice is harmless.
     */
    public void exitSpecialMode() {
        if (currentModeHandler != null) {
            PdfLog.d(LOG_TAG, "Exiting special mode.");
            // onExitMode reports whether a redraw is needed, and updateView runs before the field
            // is cleared, so the exiting handler still receives onPageViewUpdated.
            if (currentModeHandler.onExitMode()) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    @Nullable
    public PageModeHandler getCurrentMode() {
        return currentModeHandler;
    }

    /**
     * Returns null when the view is detached and throws ClassCastException when the parent is not
     * a PageLayout.
     */
    public PageLayout getParentView() {
        return (PageLayout) getParent();
    }

    public boolean isInSpecialMode() {
        // Both conditions must hold: a handler must be current and the PageLayout's own parent
        // must report special mode, so a stale handler alone does not count.
        return currentModeHandler != null && getParentView().getParentView().isInSpecialMode();
    }

    /**
     * The extra handler draws after the current one, so its output appears on top.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (currentModeHandler != null) {
            currentModeHandler.onDraw(canvas);
        }

        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onDraw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // If the user is touching the document, restore the immersive mode.
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN && immersiveModeManager != null) {
            // The restore happens only on ACTION_DOWN, once at the start of each gesture, not on
            // every move event.
            immersiveModeManager.restoreImmersiveMode(false);
        }

        // With no current handler this returns false, so the touch is not consumed and passes on
        // to other views.
        boolean handledTouches = currentModeHandler != null && currentModeHandler.onTouchEvent(touchEvent);
        return handledTouches;
    }

    /**
     * Works like exitSpecialMode but calls onRecycleMode on the handler instead of onExitMode,
     * then drops it.
     */
    @Override
    public void recycle() {
        if (currentModeHandler != null) {
            PdfLog.d(LOG_TAG, "Exiting special mode.");
            if (currentModeHandler.onRecycleMode()) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    /**
     * The extra handler lives apart from the current one; exitSpecialMode and recycle leave it in
     * place, so only this method or a null setter clears it.
     */
    public void removePageModeHandlerViewHolder() {
        pageModeHandlerViewHolder = null;
    }

    public void setPageModeHandlerViewHolder(@Nullable PageModeHandler pageModeHandlerViewHolder) {
        this.pageModeHandlerViewHolder = pageModeHandlerViewHolder;
    }

    public void updateView() {
        // Returns early when the view is detached or the parent PageLayout has no state yet, so
        // handlers only receive a transformation once one can be computed.
        if (getParentView() == null || !getParentView().hasState()) {
            return;
        }
        if (currentModeHandler != null) {
            // The transformation is fetched separately for each handler by calling
            // getPdfToViewTransformation with null.
            currentModeHandler.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
        }

        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
        }
        // Schedules onDraw for the next animation frame instead of invalidating at once, so
        // several updates within one frame lead to a single redraw.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}

/*
 * Creates a note annotation when the user taps a page. onEnterMode caches the page layout,
 * document and page index from the special mode view, then registers this handler with the
 * creation handler, so it must run before any touch event arrives. A down event records the raw
 * tap position, and an up event within touch slop of it builds a small rect in PDF space and
 * creates the note. The note is added asynchronously, and on success it is selected, put into
 * editing mode and optionally opened in the editor.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Page mode handler responsible for note annotations.
 */
public class NoteCreationModeHandler implements AnnotationPageModeHandler {
    private static final String LOG_TAG = "PSPDF.NoteAnnotMHandler";

    @NonNull
    private final AnnotationToolVariant toolVariant;
    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;
    @NonNull
    PdfDocument document;
    @NonNull
    private PageLayout pageLayout;
    @NonNull
    private final Context context;

    /**
     * Raw screen position of the last ACTION_DOWN. It is null until the first down and is cleared
     * after a note is created.
     */
    @Nullable
    private Point lastDownEvent;
    private int pageIndex;

    public NoteCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationHandler, @NonNull AnnotationToolVariant toolVariant) {
        handler = annotationHandler;
        this.toolVariant = toolVariant;
        context = handler.getContext();
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NOTE_ANNOTATIONS;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        // Registration happens after the page state is cached, so the creation handler sees a
        // fully set up handler.
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onExitMode() {
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // On tap create note if the distance between ACTION_DOWN and ACTION_UP is within touch slop tolerance.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && lastDownEvent != null) {
            // Both points use raw screen coordinates so they can be compared directly. Any
            // movement beyond the slop is treated as a drag, not a tap, and creates nothing.
            if (!ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(), (int) event.getRawY())) {
                // A zero-size rect at the tap is converted to PDF space, then grown by 16 on every
                // side, with top above bottom as PDF coordinates require. A tap at PDF (100, 200)
                // gives left 84, right 116, top 216, bottom 184.
                final RectF annotationRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                // The tap itself uses view-local getX/getY, because the page's PDF-to-view
                // transformation is defined in view space.
                TransformationUtils.convertViewRectToPdfRect(annotationRect, pageLayout.getPdfToViewTransformation(null));
                // Make the hit area larger for notes.
                annotationRect.inset(-16f, 16f);
                createNoteAnnotation(annotationRect);
                // Clearing the position stops a later up without a new down from creating a second
                // note.
                lastDownEvent = null;
                return true;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            // Consuming ACTION_DOWN keeps the rest of the gesture, including the up, coming to
            // this handler.
            return true;
        }
        // Moves, cancels and ups outside the slop are left to other handlers.
        return false;
    }

    /**
     * Defaults are applied first and the preferred NOTE color for this variant is set afterwards,
     * so the preference wins over any default color. Overrides must call this method.
     */
    @CallSuper
    public void prepareNewAnnotationBeforeAdding(@NonNull NoteAnnotation annotation) {
        handler.applyAnnotationDefaults(annotation);
        final int color = handler.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE, toolVariant);
        annotation.setColor(color);
    }

    private void createNoteAnnotation(RectF annotationRect) {
        final String iconName = handler.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant);
        // The page index was captured in onEnterMode, so the note goes on the page this handler
        // was entered for.
        final NoteAnnotation annotation = new NoteAnnotation(pageIndex, annotationRect, "", iconName);
        prepareNewAnnotationBeforeAdding(annotation);

        // The annotation is added on the background scheduler, and the result is delivered on
        // AndroidSchedulers.mainThread(), where the view updates below run.
        document.getAnnotationProvider()
            .addAnnotationToPageAsync(annotation)
            .a1(Modules.getThreading().getBackgroundScheduler())
            .v0(AndroidSchedulers.mainThread())
            .a(new SimpleCompletableObserver() {
                @Override
                public void onComplete() {
                    // Selection comes first so that the editing mode entered next works on this
                    // note.
                    pageLayout.getPageEditor().setSelectedAnnotations(annotation);
                    handler.getFragment().notifyAnnotationHasChanged(annotation);
                    handler.getFragment().enterAnnotationEditingMode(annotation);
                    // Automatically open the editor to add a note text.
                    if (pageLayout.getPdfConfiguration().showNoteEditorForNewNoteAnnotations()) {
                        handler.showAnnotationEditor(annotation);
                    }
                    Modules.getAnalytics().event("create_annotation")
                        .addAnnotationData(annotation)
                        .send();
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the error is only logged. Nothing is selected and the mode stays
                    // as it was.
                    PdfLog.e(LOG_TAG, throwable, "Failed to create note annotation.");
                }
            });
    }
}

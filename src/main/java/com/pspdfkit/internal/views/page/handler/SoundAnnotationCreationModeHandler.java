package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * A mode handler which is responsible for handling single page interactions for sound annotations.
 * This mode creates a sound annotation on a page where the user tapped and then enters audio
 * recording mode for it.
 */
public class SoundAnnotationCreationModeHandler implements AnnotationPageModeHandler {

    // Fixed size of a newly created sound annotation, in PDF points.
    private static final float SOUND_ANNOTATION_PDF_WIDTH = 20.0f;
    private static final float SOUND_ANNOTATION_PDF_HEIGHT = 15.0f;

    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;

    @NonNull
    private final Context context;
    @NonNull
    private final AnnotationToolVariant toolVariant;

    PdfDocument document;
    private PageLayout pageLayout;
    private int pageIndex;
    @Nullable private Point lastDownEvent;

    public SoundAnnotationCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
                                              @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.context = handler.getContext();
        this.toolVariant = toolVariant;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SOUND_ANNOTATIONS;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SOUND;
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // These cached values are read by onTouchEvent, so touches must not arrive before this has
        // run.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        handler.onEnterAnnotationCreationMode(this);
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
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A tap creates the annotation only if the finger did not move beyond the touch slop since the down event.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // An up with no recorded down, such as one from a gesture that began before this mode,
            // creates nothing. Both points are raw screen coordinates, so the slop check holds
            // however the page view is placed.
            if (lastDownEvent != null
                    && !ViewUtils.slopThresholdHit(
                    context,
                    lastDownEvent.x,
                    lastDownEvent.y,
                    (int) event.getRawX(),
                    (int) event.getRawY())) {

                // Zero-size rectangle at the tap, in view coordinates relative to the page view,
                // unlike the raw values used for the slop check.
                RectF pagePosition = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                Matrix pageMatrix = pageLayout.getPdfToViewTransformation(null);
                // The rectangle needs to be given in pdf page coordinates.
                TransformationUtils.convertViewRectToPdfRect(pagePosition, pageMatrix);

                float halfPdfWidth = SOUND_ANNOTATION_PDF_WIDTH / 2;
                float halfPdfHeight = SOUND_ANNOTATION_PDF_HEIGHT / 2;
                // The inset grows the rectangle by half the size on each side, centring it on the
                // tap, with top above bottom as PDF coordinates require. A tap at PDF (100, 200)
                // gives left 90, right 110, top 207.5, bottom 192.5.
                pagePosition.inset(-halfPdfWidth, halfPdfHeight);

                createSoundAnnotation(pagePosition);
                // Cleared so a later up without a fresh down cannot create a second annotation.
                lastDownEvent = null;

                return true;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stored in raw coordinates to match the comparison made on up.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {

    }

    private void createSoundAnnotation(@NonNull RectF boundingBox) {
        final SoundAnnotation annotation = new SoundAnnotation(pageIndex, boundingBox);
        handler.applyAnnotationDefaults(annotation);

        // Recording starts only from the callback, after the annotation has been added to the
        // page.
        handler.getFragment().addAnnotationToPage(
            annotation,
            true,
            () -> handler.getAudioModeManager().enterAudioRecordingMode(annotation));
    }

}

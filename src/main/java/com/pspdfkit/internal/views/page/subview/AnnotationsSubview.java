/*
 * Loads a page's annotations in the background, keeps drawables for the rendered link annotations,
 * draws them onto the page canvas and routes taps and long presses to the injected listeners. bind
 * stores the page state and starts a load; the result replaces annotationDrawables on the main
 * thread, then updateView positions each drawable with the current page-to-view matrix and the
 * page is invalidated. The raw annotation list and the drawable list are shared between loading,
 * drawing and the nested gesture receiver, and every access to the drawable list synchronizes on
 * that list. Hit tests combine the drawables' screen rectangles with the injected hit detector;
 * recycle cancels a pending load and empties the drawables.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.annotations.drawing.LinkAnnotationDrawable;
import com.pspdfkit.internal.annotations.ListToObservableMapper;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * This class is responsible for rendering annotations from the page and detecting touches.
 */
public final class AnnotationsSubview extends PageView.Subview implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Listener that is triggered when annotation is clicked.
     */
    public interface OnAnnotationClickListener {

        /**
         * Triggered by tapping on an annotation.
         *
         * @return True if the event was handled, false otherwise.
         */
        boolean onAnnotationClicked(@NonNull AnnotationsSubview subview, @NonNull Annotation annotation, MotionEvent motionEvent,
                                    @NonNull PointF documentPoint, @NonNull PointF rawViewPoint);
    }

    /**
     * Listener that is triggered when annotation is long pressed.
     */
    public interface OnAnnotationLongPressListener {

        /**
         * Triggered by long pressing an annotation.
         *
         * @return True if the event was handled, false otherwise.
         */
        boolean onAnnotationLongPress(@NonNull AnnotationsSubview subview, @NonNull Annotation annotation,
                                      MotionEvent motionEvent, @NonNull PointF documentPoint, @NonNull PointF rawViewPoint);
    }

    private static final String LOG_TAG = "PSPDF.AnnotSubview";

    /** All link annotations for this page. */
    @NonNull final List<AnnotationDrawable> annotationDrawables = new ArrayList<>();

    /** Current raw annotations. */
    @Nullable private List<Annotation> annotations;

    /**
     * Scratch matrix shared by drawing and gesture code; every user refills it from
     * getPdfToPageViewTransformation right before reading it, so stale contents from an earlier
     * zoom or scroll are never used.
     */
    private final Matrix pageToViewMatrix = new Matrix();
    /**
     * Given a motion event and the page-to-view matrix, returns the touched annotation; it is only
     * consulted once the raw annotation list has arrived.
     */
    private final AnnotationHitDetector annotationHitDetector;

    /**
     * Read once at construction; when false, link annotations whose URI parses as a video URI get
     * no drawable.
     */
    private final boolean isVideoPlaybackEnabled;

    /** Current raw annotations subscription. Used to unsubscribe on recycle. */
    private Disposable annotationsDisposable;

    /**
     * A single receiver instance, so the drawable pressed in onDown is still known when the
     * matching up, cancel or long press arrives.
     */
    @NonNull private final GestureReceiver gestureReceiver = new AnnotationSubviewGestureReceiver();
    @NonNull private final ActionResolver actionResolver;
    @NonNull private final OnAnnotationClickListener onAnnotationClickListener;
    @NonNull private final OnAnnotationLongPressListener onAnnotationLongPressListener;
    @NonNull private final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * Creates new subview for a PageView.
     */
    public AnnotationsSubview(@NonNull PageView pageView, @NonNull ActionResolver actionResolver,
                              @NonNull OnAnnotationClickListener onAnnotationClickListener,
                              @NonNull OnAnnotationLongPressListener onAnnotationLongPressListener,
                              @NonNull PdfConfiguration configuration, @NonNull AnnotationHitDetector annotationHitDetector) {
        super(pageView);
        this.actionResolver = actionResolver;
        this.onAnnotationClickListener = onAnnotationClickListener;
        this.onAnnotationLongPressListener = onAnnotationLongPressListener;
        this.isVideoPlaybackEnabled = configuration.isVideoPlaybackEnabled();
        // Copied into a new list so isRendered checks the types excluded at construction time;
        // these types are neither drawn nor reported to the click or long-press listeners.
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.annotationHitDetector = annotationHitDetector;
    }

    private boolean isRendered(@NonNull Annotation annotation) {
        // Both conditions must hold; the excluded-type check runs first, so PresentationUtils is
        // only asked about types that are not excluded.
        return !excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Reads link annotations from the provided document and prepares drawables.
     */
    private void loadAnnotations() {
        // The field is read once so the null check and the provider lookup use the same state.
        PageLayout.State currentState = state;
        if (currentState != null) {
            // Cleared so getTouchedAnnotation returns null, and taps are ignored by the hit
            // detector, until the new list arrives instead of using a list from an earlier load.
            annotations = null;
            // Any load still in flight is disposed first, so an older, slower result cannot
            // overwrite the drawables of this newer load.
            annotationsDisposable = RxJavaUtils.safelyDispose(annotationsDisposable);
            annotationsDisposable =
                    currentState.getDocument().getAnnotationProvider()
                            .getAnnotationsAsync(currentState.getPageIndex())
                            .a2(annotations -> {
                                        // Keeps the full list, including excluded and non-link
                                        // annotations; only its presence is checked before the hit
                                        // detector is asked about a touch.
                                        this.annotations = annotations;
                                    })
                            .p2(new ListToObservableMapper(0))
                            .j2(annotation -> {
                                // Keeps only annotations that are rendered and are links; for
                                // example a rendered highlight or an excluded link both yield no
                                // drawable.
                                if (!isRendered(annotation)) {
                                    return false;
                                }
                                if (annotation.getType() != AnnotationType.LINK) {
                                    return false;
                                }

                                // The type check just above guarantees the cast.
                                LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                                // URIs are only inspected when playback is disabled; a link whose
                                // action is not a UriAction, or whose URI is null, is kept.
                                if (!isVideoPlaybackEnabled) {
                                    Action action = linkAnnotation.getAction();
                                    if (action instanceof UriAction) {
                                        UriAction uriAction = (UriAction) action;
                                        if (uriAction.getUri() != null) {
                                            MediaUri mediaUri = MediaUri.parse(uriAction.getUri());
                                            if (mediaUri.isVideoUri()) {
                                                // Video links are skipped while video playback is disabled.
                                                return false;
                                            }
                                        }
                                    }
                                }
                                return true;
                            }).O3(annotation -> {
                        if (annotation.getType() == AnnotationType.LINK) {
                            // Links receive the action resolver, which the plain
                            // AnnotationDrawable constructor does not take.
                            return new LinkAnnotationDrawable((LinkAnnotation) annotation, actionResolver);
                        } else {
                            return new AnnotationDrawable(annotation);
                        }
                    }) // Group annotations in batches of 16.
                            .B7(16)
                            .h1(AndroidSchedulers.mainThread()) // Back to the main thread to display the list.
                            .L1(
                                    annotationDrawables -> {
                                        PdfLog.d(LOG_TAG, "Link annotations retrieved.");

                                        // draw, updateView and the hit tests lock the same list,
                                        // so they see either the old or the new contents, never a
                                        // partly cleared list.
                                        synchronized (this.annotationDrawables) {
                                            this.annotationDrawables.clear();
                                            this.annotationDrawables.addAll(annotationDrawables);
                                        }
                                        // Positions are computed before invalidating so the next
                                        // draw places the new drawables with the current page
                                        // transformation.
                                        updateView();
                                        pageView.invalidate();
                                    }, throwable -> PdfLog.e(LOG_TAG, throwable, "Exception while retrieving link annotations.")
                            );
        } else {
            // Reached when loading runs without a bound state, that is before bind or after
            // recycle has cleared it.
            throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview while the " +
                    "State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
    }

    @Override
    public void bind(@NonNull PageLayout.State state) {
        // Must run before loading, because loadAnnotations reads the state set here and throws
        // when it is null.
        super.bind(state);
        loadAnnotations();
    }

    @Override
    public boolean draw(Canvas canvas) {
        // Ensure that no lazy clearing break the drawing thread.
        synchronized (annotationDrawables) {
            // Returning false tells the caller that nothing was drawn, for example before the
            // first load completes or on a page without links.
            if (annotationDrawables.isEmpty()) {
                return false;
            }
            for (AnnotationDrawable annotationDrawable : annotationDrawables) {
                // Each drawable draws itself from the position last computed in updateView.
                annotationDrawable.draw(pageView.getContext(), canvas);
            }
            return true;
        }
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation createdAnnotation) { /* NON-OP */ }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation updatedAnnotation) {
        // Call loadAnnotations, to refresh annotations list.
        if (state != null && state.getPageIndex() == updatedAnnotation.getPageIndex()) {
            // Any update to an annotation on the bound page triggers a full reload of that page's
            // list; updates on other pages are ignored.
            loadAnnotations();
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation removedAnnotation) {
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex,
                                          @NonNull List<Annotation> oldOrder,
                                          @NonNull List<Annotation> newOrder) { /* NON-OP */ }

    @Override
    public void recycle() {
        super.recycle();

        // Disposing first stops a pending load from refilling the list after it has been cleared
        // below.
        annotationsDisposable = RxJavaUtils.safelyDispose(annotationsDisposable);

        synchronized (annotationDrawables) {
            annotationDrawables.clear();
        }
    }

    @Override
    public void updateView() {
        // Update the position of the annotation views.
        synchronized (annotationDrawables) {
            // The matrix is refreshed under the lock, so zoom or scroll changes reach every
            // drawable whenever updateView runs.
            pageView.getPdfToPageViewTransformation(pageToViewMatrix);

            for (AnnotationDrawable annotationDrawable : annotationDrawables) {
                annotationDrawable.updateDisplay(pageToViewMatrix);
            }
        }
    }

    public class AnnotationSubviewGestureReceiver extends SimpleGestureReceiver {
        /**
         * The two size thresholds choose the highlight delay in onDown; for example a touched
         * rectangle of 200 by 80 dp exceeds both, so invalidation waits 100 ms, while a 100 by 80
         * dp link fails the width test and is invalidated at once.
         */
        private static final int SMALL_AREA_WIDTH_DP = 128;
        private static final int SMALL_AREA_HEIGHT_DP = 64;
        private static final long LARGER_AREA_HIGHLIGHT_DELAY_MS = 100;
        /**
         * Drawable pressed by the latest onDown; it is reset and cleared on up, cancel or the next
         * down, and its presence alone decides interest in long presses.
         */
        private AnnotationDrawable touchedAnnotationDrawable;

        private AnnotationSubviewGestureReceiver() {}

        @Nullable
        private Annotation getTouchedAnnotation(MotionEvent e) {
            Annotation annotation = null;
            // Returns null while no raw list is loaded, so taps are not claimed during a reload.
            if (annotations != null) {
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                annotation = annotationHitDetector.getTouchedAnnotation(e, pageToViewMatrix);
            }
            return annotation;
        }

        @Nullable
        private AnnotationDrawable getTouchedAnnotationDrawable(MotionEvent e) {
            // Return the first drawable whose touchable area contains the event.
            synchronized (annotationDrawables) {
                for (AnnotationDrawable annotationDrawable : annotationDrawables) {
                    // The screen rectangle is passed through ViewUtils.ensureTouchableRect before
                    // the test, event coordinates are truncated to int, and the first match in
                    // list order wins.
                    RectF boundingRect = annotationDrawable.getPagePosition().getScreenRect();
                    boundingRect = ViewUtils.ensureTouchableRect(pageView.getContext(), boundingRect);
                    if (boundingRect.contains((int) e.getX(), (int) e.getY())) {
                        return annotationDrawable;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean isInterestedInLongPress(MotionEvent event) {
            return touchedAnnotationDrawable != null;
        }

        @Override
        public boolean isInterestedInTap(MotionEvent event) {
            // Tap interest depends only on the hit detector, not on the link drawables.
            return getTouchedAnnotation(event) != null;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            AnnotationDrawable touchedDrawable = getTouchedAnnotationDrawable(e);
            // A touched link drawable takes precedence; otherwise the hit detector's result is
            // used.
            Annotation annotation = touchedDrawable != null ? touchedDrawable.getAnnotation() : getTouchedAnnotation(e);
            if (annotation != null) {
                PointF docPoint = new PointF(e.getX(), e.getY());
                // The raw view point is copied before docPoint is converted in place to PDF
                // coordinates, so the listener gets both.
                PointF viewPoint = new PointF(docPoint.x, docPoint.y);
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);

                TransformationUtils.convertViewPointToPdfPoint(docPoint, pageToViewMatrix);
                // Annotations that are excluded or not rendered get no callback, and the long
                // press is reported as not handled.
                if (isRendered(annotation)) {
                    return onAnnotationLongPressListener.onAnnotationLongPress(AnnotationsSubview.this, annotation, e, docPoint, viewPoint);
                }
            }
            return false;
        }

        @Override
        public void onCancel(MotionEvent e) {
            if (touchedAnnotationDrawable != null) {
                // Had a touch down, now need to reset state.
                touchedAnnotationDrawable.onTouchReset();
                // Clearing the field ends long-press interest, and the redraw shows the drawable
                // in its reset state.
                touchedAnnotationDrawable = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public void onDown(MotionEvent e) {
            // Need to reset state if touchedAnnotationDrawable is not null.
            if (touchedAnnotationDrawable != null) {
                // Resets a drawable left pressed when no up or cancel arrived before this new
                // down.
                touchedAnnotationDrawable.onTouchReset();
            }

            touchedAnnotationDrawable = getTouchedAnnotationDrawable(e);
            if (touchedAnnotationDrawable != null) {
                touchedAnnotationDrawable.onTouchDown();
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                // The position is refreshed before its screen rectangle is measured below, so the
                // size reflects the current zoom.
                touchedAnnotationDrawable.getPagePosition().updatePageRect(pageToViewMatrix);

                // Do not delay invalidation of small annotations.
                boolean isSmallArea = touchedAnnotationDrawable.getPagePosition().getScreenRect().height() > ViewUtils.dpToPx(pageView.getContext(), SMALL_AREA_HEIGHT_DP) &&
                        touchedAnnotationDrawable.getPagePosition().getScreenRect().width() > ViewUtils.dpToPx(pageView.getContext(), SMALL_AREA_WIDTH_DP);
                pageView.postInvalidateDelayed(isSmallArea ? LARGER_AREA_HIGHLIGHT_DELAY_MS : 0L);
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            if (touchedAnnotationDrawable != null) {
                touchedAnnotationDrawable.onTouchUp();
                // Cleared after onTouchUp so a later cancel does not reset the same drawable
                // again.
                touchedAnnotationDrawable = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public boolean onTap(MotionEvent e) {
            Annotation touchedAnnotation = getTouchedAnnotation(e);
            AnnotationDrawable annotationDrawable = getTouchedAnnotationDrawable(e);
            // The detector's result is kept separately for the overlap check below.
            Annotation annotation = annotationDrawable != null ? annotationDrawable.getAnnotation() : touchedAnnotation;

            if (annotation != null) {
                PointF docPoint = new PointF(e.getX(), e.getY());
                PointF viewPoint = new PointF(docPoint.x, docPoint.y);

                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                TransformationUtils.convertViewPointToPdfPoint(docPoint, pageToViewMatrix);

                // If the link is overlapping another rendered annotation of a different type,
                // report the other annotation instead and return.
                if (touchedAnnotation != null && annotation.getType() != touchedAnnotation.getType() && isRendered(touchedAnnotation)) {
                    onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, touchedAnnotation, e, docPoint, viewPoint);
                    return false;
                }

                // The drawable's own onTap runs only when the listener did not handle the tap or
                // the annotation is not rendered.
                boolean handled = isRendered(annotation) && onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, annotation, e, docPoint, viewPoint);
                if (!handled && annotationDrawable != null) {
                    annotationDrawable.onTap();
                }
            }

            // Returns false on every path, whatever the listener reported.
            return false;
        }
    }
}

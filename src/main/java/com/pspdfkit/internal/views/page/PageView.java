/*
 * Draws one PDF page as a stack of subviews (low-res image, tiles, optional text blocks,
 * annotations, drawables) and routes taps and long presses on it to a PageViewListener. bind hands
 * a PageLayout.State to every subview, installs an accessibility delegate and subscribes to the
 * rendering queue; recycle clears that state, resets the render listeners and disposes the
 * subscription, so the two calls alternate over the view's life. refreshRenderedImage posts to the
 * queue, and the queue's handler renders the low-res and tile subviews only while a state is bound
 * and the view is attached. Annotation click and long-press callbacks set flags that the
 * page-level gesture managers read and clear on the next gesture.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.RxQueue;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.subview.AnnotationsSubview;
import com.pspdfkit.internal.views.page.subview.DrawableSubview;
import com.pspdfkit.internal.views.page.subview.LowResSubview;
import com.pspdfkit.internal.views.page.subview.TextBlocksSubview;
import com.pspdfkit.internal.views.page.subview.TileSubview;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * A view to display a single page in the {@link
 * com.pspdfkit.internal.views.document.DocumentView}. This class contains several
 * subviews to display different parts of the page:
 * <ul>
    *     <li>{@link LowResSubview}: A low resolution version of the image, rendered to the screen asap.</li>
    *     <li>{@link TileSubview}: A high resolution version of the image, rendered tile by tile.</li>
    *     <li>{@link AnnotationsSubview}: Annotation display.</li>
    * </ul>
 */
public class PageView extends View implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {
    /**
     * Notified through onSubviewRendered and notifyRenderListenersOfRendering with the kind of
     * render that just finished.
     */
    public interface OnPageRenderedListener {
        void onPageRendered( @NonNull PageView pageView, @NonNull RenderType renderType );
    }

    /** Implement this listener interface to handle view clicks directly on the page itself. */
    public interface PageViewListener extends OnPageRenderedListener {
        /**
         * Called with an annotation and its position when an annotation was hit, with a point and
         * a null annotation for a tap on the page, or with all nulls from performClick; the result
         * is passed back as the gesture's or click's result.
         */
        boolean onPageViewClicked(
                @NonNull PageView pageView,
                @Nullable MotionEvent event,
                @Nullable PointF viewPoint,
                @Nullable Annotation annotation );

        boolean onPageViewLongPress(
                @NonNull PageView pageView,
                @Nullable MotionEvent event,
                @Nullable PointF viewPoint,
                @Nullable Annotation annotation );
    }

    /**
     * Passed to OnPageRenderedListener to tell which subview finished rendering.
     */
    public enum RenderType {
        /** A very low resolution image, rendered right after a document was opened. */
        LowRes,

        /** The full quality view, rendered progressively at the currently zoom level. */
        Detail
    }

    /** Abstract base class for all subviews (low res, annotation, tiles, ...) */
    public abstract static class Subview implements Recyclable {
        protected static final int PAGE_NOT_SET = -1;

        @NonNull protected final PageView pageView;
        /**
         * Null until bind and again after recycle, so subclasses must check it before use.
         */
        @Nullable protected PageLayout.State state;

        public Subview( @NonNull PageView pageView ) {
            this.pageView = pageView;
        }

        /** Binds a configured document state to this subview. */
        public void bind( @NonNull PageLayout.State state ) {
            this.state = state;
        }

        @Override
        public void recycle() {
            this.state = null;
        }

        /** Renders this subview to the given canvas. */
        public abstract boolean draw( Canvas canvas );

        /** Should be called, when the pageview updated its view (layout size, rotation offset, ...) */
        public abstract void updateView();
    }

    /**
     * The only value ever posted to renderingQueue; the handler ignores the value, so each post
     * just asks for one more render pass.
     */
    private static final Integer EVENT_REFRESH_RENDERING = 1;
    /**
     * Passed to A1 together with TimeUnit.MILLISECONDS when the rendering queue is built.
     */
    private static final int PAGE_RENDERING_DEBOUNCE_MS = 50;


    @NonNull private final String LOG_TAG = "PSPDF.PageView";

    /** State and listeners. */
    @NonNull private final PageLayout pageLayout;
    /**
     * Null before the first bind and after recycle; the rendering queue handler and
     * getPageTextBlock check it before touching the document.
     */
    @Nullable private PageLayout.State state;
    /**
     * Survives recycle: recycle clears all render listeners and then adds this one back.
     */
    @NonNull private final PageViewListener pageViewListener;
    /**
     * Guarded by synchronizing on the list itself in every add, remove, clear and notify path.
     */
    @NonNull private final List<OnPageRenderedListener> onPageRenderedListeners = new ArrayList<>();

    /** Rx. */
    @NonNull private final RxQueue<Integer> renderingQueue = new RxQueue<>();
    /**
     * Set by each bind through prepareRenderingQueue and replaced by the result of
     * RxJavaUtils.safelyDispose on recycle.
     */
    @Nullable private Disposable renderingQueueDisposable = null;

    /** Page views. */
    @NonNull private final LowResSubview lowResSubview;
    @NonNull private final TileSubview tileSubview;
    @NonNull AnnotationsSubview annotationsSubview;
    /**
     * Optional; each use below checks it for null first.
     */
    @Nullable private TextBlocksSubview textBlocksSubview;
    private final DrawableSubview drawableSubview;

    /**
     * Receives gestures for this page: the annotations subview's receiver first, then the tap
     * manager, then the long-press manager.
     */
    @NonNull private final SimpleGestureReceiver.OrderedGestureReceiverGroup pageViewGestureReceiver;

    // Used to directly dispatch the next tap event to the PageView, so we don't generate another
    // one for the view,
    // when e.g. an Annotation was clicked.
    private boolean annotationClicked = false;
    /**
     * Set by AnnotationLongPressListener when the page listener did not handle an annotation long
     * press, and read and cleared by PageViewLongPressManager.onLongPress.
     */
    private boolean annotationLongPressed = false;

    /**
     * Builds every subview up front but binds no state; bind must be called before the page
     * renders or answers text queries.
     */
    public PageView(
            @NonNull PageLayout pageLayout,
            @NonNull PageViewListener pageViewListener,
            @NonNull PdfConfiguration configuration,
            @NonNull ActionResolver actionResolver,
            @NonNull AnnotationHitDetector annotationHitDetector) {
        super(pageLayout.getContext());

        this.pageLayout = pageLayout;
        this.pageViewListener = pageViewListener;
        // The page listener also receives render notifications, and recycle keeps it registered.
        addRenderListener(this.pageViewListener);
        lowResSubview = new LowResSubview(this, configuration);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        tileSubview = new TileSubview(this, displayMetrics);
        AnnotationClickListener annotationClickListener = new AnnotationClickListener();
        AnnotationLongPressListener annotationLongPressListener = new AnnotationLongPressListener();
        annotationsSubview = new AnnotationsSubview( this,
                actionResolver,
                annotationClickListener,
                annotationLongPressListener,
                configuration,
                annotationHitDetector
        );
        drawableSubview = new DrawableSubview(this);

        // The annotation receiver is listed before the two page-level managers, which depend on
        // the flags that the annotation callbacks set.
        List<GestureReceiver> pageViewGestureReceiverList = Arrays.asList(
                annotationsSubview.getGestureReceiver(),
                new PageViewClickManager(),
                new PageViewLongPressManager()
        );
        pageViewGestureReceiver = new SimpleGestureReceiver.OrderedGestureReceiverGroup(pageViewGestureReceiverList);

        setFocusable(true);
        // setDefaultFocusHighlightEnabled exists only from API 26 (Android O), so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * Skips views with zero or negative size, so the low-res image is requested only once layout
     * has given the view an area, and needsRendering keeps repeated layout passes from starting it
     * again.
     */
    private void considerLowResRendering( int width, int height ) {
        if (width > 0 && height > 0 && lowResSubview.needsRendering()) {
            lowResSubview.render();
        }
    }

    /**
     * Loops over a copy so a listener may add or remove listeners from inside its callback without
     * a ConcurrentModificationException; the lock is reentrant, so that same thread can still take
     * it.
     */
    private void notifyRenderListenersOfRendering( @NonNull RenderType renderType ) {
        synchronized (onPageRenderedListeners) {
            for (OnPageRenderedListener listener : new ArrayList<>(onPageRenderedListeners)) {
                listener.onPageRendered(this, renderType);
            }
        }
    }

    /**
     * Builds the subscription that turns posts to renderingQueue into render passes: the queue's
     * flowable goes through A1 with PAGE_RENDERING_DEBOUNCE_MS and C4 with the Android main-thread
     * scheduler, and J6 receives the render handler, an error handler that only logs, and
     * Functions.c.
     */
    private void prepareRenderingQueue() {
        final Flowable<Integer> observable = renderingQueue.queue()
                .A1(PAGE_RENDERING_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .C4( AndroidSchedulers.mainThread());

        renderingQueueDisposable = observable.J6(
                (event) -> {
                    // Events that arrive after recycle (state null) or while the view is detached
                    // are dropped.
                    if (state == null || !isAttachedToWindow()) {
                        return;
                    }
                    // The low-res image is rendered before the tiles.
                    lowResSubview.render();
                    tileSubview.render();
                },
                (throwable) -> {
                    PdfLog.e(LOG_TAG, throwable, "Exception in rendering queue!");
                },
                Functions.c);
    }

    public void addRenderListener( @NonNull OnPageRenderedListener listener ) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.add(listener);
        }
    }

    /**
     * The state goes to the subviews first; the accessibility delegate then reads its document and
     * page index, text blocks are loaded, the rendering queue is subscribed, and requestLayout
     * leads to onLayout, which may start the low-res render.
     */
    public void bind( @NonNull PageLayout.State state ) {
        this.state = state;

        lowResSubview.bind(state);
        tileSubview.bind(state);
        annotationsSubview.bind(state);
        drawableSubview.bind(state);
        if (textBlocksSubview != null) {
            textBlocksSubview.bind(state);
        }

        // The PageLayout's parent view is passed as the DocumentView whose current page and page
        // count drive the accessibility scroll actions.
        PageViewAccessibilityDelegate accessibilityDelegate = new PageViewAccessibilityDelegate(
            getParentView().getParentView(),
            state.getDocument(),
            state.getPageIndex()
        );
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);

        if (textBlocksSubview != null) {
            textBlocksSubview.loadTextBlocks();
        }
        prepareRenderingQueue();
        requestLayout();
    }

    /**
     * @return the {@link SimpleGestureReceiver} registered to this {@link View}.
     */
    @NonNull
    public GestureReceiver getGestureReceiver() {
        return pageViewGestureReceiver;
    }

    /**
     * @return the local visible rectangle of this {@link View}.
     */
    @NonNull
    public Rect getLocalVisibleRect() {
        return pageLayout.getLocalVisibleRect();
    }

    /**
     * Returns a rectangle representing a text block at a given point on this page view.
     *
     * @param x X position in view pixels.
     * @param y Y position in view pixels.
     * @return Rectangle in the view coordinate space, representing a text block at the given point.
     */
    @Nullable
    public RectF getPageTextBlock(int x, int y) {
        // With no bound state an empty RectF is returned rather than null; null is returned only
        // when the document finds no text rect at the point.
        if (state == null) {
            return new RectF();
        }

        Matrix pdfToViewMatrix = getPdfToPageViewTransformation();

        PointF pdfPoint = new PointF(x, y);
        // The conversion writes into pdfPoint in place, so the view coordinates x and y are
        // replaced.
        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix);

        // The same tolerance is used as the search tolerance passed to getPageTextRect and as the
        // outward margin added to the result.
        final int tolerance = ViewUtils.dpToPx(getContext(), 4);

        RectF pdfRect = state.getDocument().getPageTextRect(state.getPageIndex(), pdfPoint, tolerance);

        if (pdfRect != null) {
            TransformationUtils.convertPdfRectToViewRect(pdfRect, pdfToViewMatrix);
            // A negative inset grows the rect on every side: a 100 by 20 rect with a tolerance of
            // 12 becomes 124 by 44.
            pdfRect.inset(-tolerance, -tolerance);
        }

        return pdfRect;
    }

    /** @return Returns the parent layout containing this page. */
    public PageLayout getParentView() {
        return pageLayout;
    }

    /** Fills out a transformation matrix to transform PDF to {@link PageView} coordinates. */
    public void getPdfToPageViewTransformation( @NonNull Matrix out ) { pageLayout.getPdfToViewTransformation(out); }

    /** True, if the whole view has been rendered at the current zoom level. */
    public boolean hasRenderedHighRes() {
        // Goes false again whenever the tile subview needs tiles for a new zoom level or layout.
        return tileSubview.allTilesRendered();
    }

    public boolean hasRenderedLowRes() { return lowResSubview.hasRendered();}

    /** Returns the visibility state of this page. */
    public boolean isPageVisibleToUser() {
        return pageLayout.isPageVisibleToUser();
    }

    /**
     * Forwarded only to the low-res subview.
     */
    public void onAnnotationOverlayReady() {
        lowResSubview.onPageReadyForDisplay();
    }

    @Override
    public void onAnnotationUpdated( @NonNull Annotation annotation ) {
        annotationsSubview.onAnnotationUpdated(annotation);
    }

    /**
     * Only updates are forwarded to the annotations subview; creations, removals and z-order
     * changes are ignored here.
     */
    @Override
    public void onAnnotationCreated( @NonNull Annotation annotation) {
        //empty
    }

    @Override
    public void onAnnotationZOrderChanged(int oldIndex,
                                          @NonNull List<Annotation> oldSortedAnnotations,
                                          @NonNull List<Annotation> newSortedAnnotations) {
        //empty
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        //empty
    }

    @Override
    public void onDraw( @NonNull Canvas canvas ) {
        super.onDraw(canvas);

        // When the low-res subview reports false, nothing else is drawn, so tiles, text blocks,
        // annotations and drawables never appear over a page with no base image.
        if (!lowResSubview.draw(canvas)) {
            return;
        }
        // Later draws paint over earlier ones, so the order sets the stacking: tiles, text blocks,
        // annotations, then drawables on top.
        tileSubview.draw(canvas);
        if (textBlocksSubview != null) {
            textBlocksSubview.draw(canvas);
        }
        annotationsSubview.draw(canvas);
        drawableSubview.draw(canvas);
    }

    @Override
    public void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        // Uses the view's measured width and height rather than the layout edges passed in.
        considerLowResRendering(getWidth(), getHeight());
    }

    @Override
    public void onSizeChanged( int w, int h, int oldw, int oldh ) {
        considerLowResRendering(w, h);
    }

    public void onSubviewRendered( @NonNull RenderType renderType ) {
        notifyRenderListenersOfRendering(renderType);
    }

    /**
     * super.performClick keeps the platform's click and accessibility handling; the listener gets
     * no event, point or annotation.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return pageViewListener.onPageViewClicked(this, null, null, null);
    }

    @Override
    public void recycle() {
        // State is cleared first so any render event still pending before disposal is dropped by
        // the queue handler's null check.
        state = null;

        // Leaves exactly one render listener, the page listener, so listeners added while bound do
        // not carry over to the next bind.
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.clear();
            onPageRenderedListeners.add(pageViewListener);
        }

        lowResSubview.recycle();
        tileSubview.recycle();
        annotationsSubview.recycle();
        drawableSubview.recycle();
        if (textBlocksSubview != null) {
            textBlocksSubview.recycle();
        }

        renderingQueueDisposable = RxJavaUtils.safelyDispose(renderingQueueDisposable);
    }

    /**
     * Redraws the image, used when layout needs updating with no actual data change. This will only
     * redraw the content if the content is currently visible, unless a refresh is forced.
     *
     * @param reconfigureLayoutBeforeRefresh If true, the refresh is queued even if the page is not
     *     currently visible.
     */
    public void refreshRenderedImage( boolean reconfigureLayoutBeforeRefresh ) {
        // View.getLocalVisibleRect(Rect) returns whether any part of the view is on screen; a
        // refresh of a page scrolled fully off screen is posted only when
        // reconfigureLayoutBeforeRefresh is true.
        if (reconfigureLayoutBeforeRefresh || getLocalVisibleRect(new Rect())) {
            renderingQueue.post(EVENT_REFRESH_RENDERING);
        }
    }

    public void removeRenderListener( @NonNull OnPageRenderedListener listener ) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.remove(listener);
        }
    }

    public void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
        drawableSubview.setDrawableProviders(drawableProviders);
    }

    /**
     * updateTiles reaches only the tile subview; the annotation, drawable and text-block subviews
     * are updated on every call, and the low-res subview is not updated here.
     */
    public void updateView( boolean updateTiles ) {
        tileSubview.updateView(updateTiles);
        annotationsSubview.updateView();
        drawableSubview.updateView();
        if (textBlocksSubview != null) {
            textBlocksSubview.updateView();
        }
    }

    @Override
    @MainThread
    public boolean verifyDrawable( @NonNull Drawable who ) {
        // Drawables managed by the drawable subview are accepted as this view's own, so their
        // invalidations trigger a redraw of this page.
        return drawableSubview.managesDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Returns the matrix from pageLayout, passing null as its output argument.
     */
    public Matrix getPdfToPageViewTransformation() {
        return pageLayout.getPdfToViewTransformation(null);
    }

    /**
     * Sets annotationClicked before calling the listener and returns the listener's result to the
     * annotations subview.
     */
    public class AnnotationClickListener implements AnnotationsSubview.OnAnnotationClickListener {
        @Override public boolean onAnnotationClicked(@NonNull AnnotationsSubview subview,
                                                     @NonNull Annotation annotation,
                                                     @NonNull MotionEvent motionEvent,
                                                     @NonNull PointF positionPdf,
                                                     @NonNull PointF viewPoint) {
            annotationClicked = true;
            return pageViewListener.onPageViewClicked(PageView.this, motionEvent, positionPdf, annotation);
        }
    }

    public class AnnotationLongPressListener implements AnnotationsSubview.OnAnnotationLongPressListener {
        @Override
        public boolean onAnnotationLongPress(@NonNull AnnotationsSubview subview,
                                             @NonNull Annotation annotation,
                                             @NonNull MotionEvent motionEvent,
                                             @NonNull PointF positionPdf,
                                             @NonNull PointF viewPoint) {
            // When the listener returns false the flag is set, so PageViewLongPressManager's next
            // onLongPress returns false without calling the listener; when it returns true the
            // flag is cleared.
            boolean result = pageViewListener.onPageViewLongPress(PageView.this, motionEvent, positionPdf, annotation);
            if (result) {
                annotationLongPressed = false;
            } else {
                annotationLongPressed = true;
            }
            return result;
        }
    }

    /**
     * A tap is dropped, and the flag cleared, when an annotation click has just been reported, and
     * also when the event lies outside this view; otherwise the tap point goes through
     * convertViewPointToPdfPoint with the page matrix and is passed to the page listener with no
     * annotation.
     */
    public class PageViewClickManager extends SimpleGestureReceiver {
        @Override
        public boolean onTap( MotionEvent motionEvent ) {
            if (annotationClicked) {
                annotationClicked = false;
                return false;
            }

            if (!ViewUtils.isInView(PageView.this, motionEvent)) return false;

            PointF viewPoint = new PointF( motionEvent.getX(), motionEvent.getY());
            final Matrix pdfToViewTransformation = getPdfToPageViewTransformation();
            TransformationUtils.convertViewPointToPdfPoint( viewPoint, pdfToViewTransformation);
            return pageViewListener.onPageViewClicked( PageView.this, motionEvent, viewPoint, null);
        }

        @Override
        public boolean isInterestedInTap(MotionEvent event) {
            // Accepts every tap so filtering is done in onTap.
            return true;
        }
    }

    /**
     * Mirrors PageViewClickManager for long presses, using annotationLongPressed instead of
     * annotationClicked.
     */
    public class PageViewLongPressManager extends SimpleGestureReceiver {
        @Override
        public boolean onLongPress( MotionEvent motionEvent ) {
            if (annotationLongPressed) {
                annotationLongPressed = false;
                return false;
            }

            if (!ViewUtils.isInView(PageView.this, motionEvent)) return false;

            PointF viewPoint = new PointF( motionEvent.getX(), motionEvent.getY());
            final Matrix pdfToViewTransformation = getPdfToPageViewTransformation();
            TransformationUtils.convertViewPointToPdfPoint( viewPoint, pdfToViewTransformation);
            return pageViewListener.onPageViewLongPress( PageView.this, motionEvent, viewPoint, null);
        }

        @Override
        public boolean isInterestedInLongPress(MotionEvent event) {
            // Accepts every long press so filtering is done in onLongPress.
            return true;
        }
    }
}

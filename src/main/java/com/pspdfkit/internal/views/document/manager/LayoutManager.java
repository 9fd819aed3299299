package com.pspdfkit.internal.views.document.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.functions.Action;

public abstract class LayoutManager {

    public static class ViewState implements Parcelable {
        public static final Parcelable.Creator<ViewState> CREATOR = new Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(final Parcel source) {
                return new ViewState(source);
            }

            @Override
            public ViewState[] newArray(final int size) {
                return new ViewState[size];
            }
        };

        @NonNull public final RectF visiblePdfRect;
        public final float currentZoom;
        public final int currentPageIndex;

        public ViewState(@NonNull RectF visiblePdfRect, @IntRange(from = 0) int currentPageIndex, float currentZoom) {
            this.visiblePdfRect = visiblePdfRect;
            this.currentZoom = currentZoom;
            this.currentPageIndex = currentPageIndex;
        }

        /**
         * Internal constructor used for parcelability.
         *
         * @param source The in parcel.
         */
        public ViewState(@NonNull Parcel source) {
            // Reads in the same order that writeToParcel writes: rect, then page index, then zoom.
            visiblePdfRect = source.readParcelable(RectF.class.getClassLoader());
            currentPageIndex = source.readInt();
            currentZoom = source.readFloat();
        }

        @Override
        public String toString() {
            // Only the center of the visible rect is printed, not its size.
            return "ViewState{" +
                    "visibleRectCenter=" + (new PointF(visiblePdfRect.centerX(), visiblePdfRect.centerY())) +
                    ", currentZoom=" + currentZoom +
                    ", currentPageIndex=" + currentPageIndex +
                    '}';
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special content flags.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order (rect, page index, zoom) must match the read order in
            // ViewState(Parcel); changing one without the other silently swaps the int and float
            // fields.
            dest.writeParcelable(visiblePdfRect, flags);
            dest.writeInt(currentPageIndex);
            dest.writeFloat(currentZoom);
        }
    }

    public static final int MIN_SCROLL_DISTANCE_DP = 32;

    /**
     * Minimum velocity for a fling to go to the next page in paginated mode.
     */
    public static final int MIN_FLING_SPEED_FOR_PAGE_CHANGE = 2000;

    protected static final int DEFAULT_SCROLL_ON_PAGE_CHANGED_DELAY = 100;
    protected static final int DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY = 500;

    /**
     * Duration to wait after the last user interaction before switching pages in paginated modes.
     */
    public static final int SNAP_TO_PAGE_DELAY = 50; // ms

    protected static final int ANIM_NONE_MS = 0;
    protected static final int ANIM_SNAP_MS = 200;

    /**
     * Value to pass to {@link #setPage(int)} if the correct page index is not currently known
     */
    public static final int PAGE_NOT_SET = -1;
    protected static final float DOUBLE_TAP_ZOOM_FACTOR = 2.5f;

    /**
     * Delay between the user lifting their finger and the view snapping to the current page in paginated modes.
     */
    private final Completable snapToPageDelayCompletable = Completable.timer(SNAP_TO_PAGE_DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    /**
     * Kept as a field so every scheduled snap uses the same action instance.
     */
    private final Action snapToPageAction = this::snapToPage;

    /**
     * The top left inset character that defines the origin for our coordinate system.
     */
    @IntRange(from = 0)
    protected int insetLeft = 0, insetTop = 0;

    /**
     * The last measured coordinates (<code>Top</code> or <code>Left</code>) of the containing container or <code>0</code>
     * if the containing container has not been measured yet. These may differ from the absolute values if the
     * available screen area is undefined (e.g., when scrolling within a {@link ScrollView} or after the document
     * view has been moved after the {@link DocumentView#onSizeChanged(int, int, int, int)}) method of the
     * {@link DocumentView} has already been called.
     */
    protected int insetOffsetLeft = 0, insetOffsetTop = 0;

    @NonNull protected final DocumentView dv;
    @NonNull protected final PdfDocument document;
    protected int screenWidth, screenHeight;
    protected final float defaultZoomScale, minZoomScale, maxZoomScale;
    protected final int pageSpacing;
    protected boolean isTouching = false;
    @NonNull protected final PageIndexConverter pageIndexConverter;
    @Nullable protected LayoutManager.ViewState pendingViewStateForRestore;

    @Nullable private Disposable snapToPageDisposable = null;
    private final List<Runnable> onScrollRunnables = new ArrayList<>();

    /**
     * Initializes a LayoutManager with a backing view and screen size (measurements in pixely).
     *
     * @param dv                  The belonging {@link DocumentView}.
     * @param defaultZoomScale    The default scale.
     * @param minZoomScale        The minimum scale.
     * @param maxZoomScale        The maximum scale.
     * @param pageIndexConverter  Object that translates from logical to virtual page indexes.
     */
    public LayoutManager(@NonNull final DocumentView dv, final int screenWidth, final int screenHeight, final float defaultZoomScale,
                         final float minZoomScale, final float maxZoomScale, final int pageSpacing, @NonNull final PageIndexConverter pageIndexConverter) {
        this.dv = dv;
        // The document is read once here; the same instance is used for the lifetime of this
        // manager.
        this.document = dv.getDocument();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.defaultZoomScale = defaultZoomScale;
        this.minZoomScale = minZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.pageSpacing = pageSpacing;
        this.pageIndexConverter = pageIndexConverter;
    }

    /**
     * static helper methods.
     */

    /**
     * @param density    the current screen density.
     * @param flingSpeed the initial fling speed in direction in question.
     * @param dx         the adjusted scroll values to be applied in scrollableDirection
     * @return Returns 0 if the fling should not continue on the next page (or if the user was already moving in the opposite direction) or dx otherwise.
     */
    public static int adaptFlingVelocityForPaginatedScrolling(final float density, final int flingSpeed, final int dx) {
        // A zero fling speed has signum 0, so it never matches a nonzero dx and counts as a
        // direction change, which returns 0.
        final boolean directionChange = Math.signum(flingSpeed) != Math.signum(dx);
        // The threshold scales with density: at density 2.0 the fling must reach 64 in magnitude,
        // or the page does not change.
        final boolean belowSpeedThreshold = Math.abs(flingSpeed) < MIN_SCROLL_DISTANCE_DP * density;
        if (directionChange || belowSpeedThreshold) {
            return 0;
        }
        return dx;
    }

    public static void fling(@NonNull Scroller scroller, int startX, int startY, int velocityX, int velocityY) {
        // The bounds are unlimited, so the Scroller never clamps the fling; keeping the result
        // inside the scrollable range is up to the caller.
        scroller.fling(startX, startY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    private boolean isSnapToPageActionScheduled() {
        // True only between postSnapToPage subscribing the timer and that subscription being
        // disposed.
        return snapToPageDisposable != null && snapToPageDisposable.isDisposed() == false;
    }

    /**
     * @param adapterIndex Adapter page index, ranging from 0 to {@link #getSiblingPageIndex(int)}.
     * @return Page index in the {@link PdfDocument}. See {@link PageIndexConverter} for details.
     */
    @IntRange(from = 0)
    public abstract int getPageIndex(final int adapterIndex, int numPages);

    public abstract int getAdapterIndex(final int adapterIndex, int numPages);

    public void executeOnScrollRunnables() {
        // Runnables run in the order they were posted. They must not call postOnScroll while this
        // loop runs, because adding to an ArrayList during for-each iteration throws
        // ConcurrentModificationException.
        for (final Runnable runnable : onScrollRunnables) {
            runnable.run();
        }
        // The list is cleared only after every runnable has run, so each posted runnable runs
        // exactly once.
        onScrollRunnables.clear();
    }

    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    @NonNull
    public DocumentView getDocumentView() {
        return dv;
    }

    /**
     * @return The current maximum relative scale. (1 = 100%, default PDF size)
     */
    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    /**
     * @return The current minimum relative scale. (1 = 100%, default PDF size)
     */
    public float getMinZoomScale() {
        return minZoomScale;
    }

    @NonNull
    public Matrix getPdfToPageLayoutTransformation(@IntRange(from = 0) final int pageIndex, @Nullable Matrix outMatrix) {
        if (outMatrix != null) {
            // A passed-in matrix is reset first so reusing one does not stack this transform onto
            // an earlier one.
            outMatrix.reset();
        } else {
            outMatrix = new Matrix();
        }

        final int pageLayoutHeight = getPageHeight(pageIndex);
        final Size originalPageSize = document.getPageSize(pageIndex);
        // The layout height is an int but the page height is a float, so this is a float division.
        // Only the height is used, so x and y scale equally. For a 792-pt-tall page laid out at
        // 1584 px, the ratio is 2.
        final float pageToPDFRatio = pageLayoutHeight / originalPageSize.height;

        // PdfDocument coordinates start in the bottom left of the page.
        // We need to flip the y axis.
        outMatrix.setScale(pageToPDFRatio, -pageToPDFRatio);
        // The translation comes after the scale, so it is in layout pixels. With ratio 2 and
        // height 1584, PDF y = 0 (bottom) maps to 1584 and PDF y = 792 maps to 0.
        outMatrix.postTranslate(0, pageLayoutHeight);

        return outMatrix;
    }

    /**
     * @return The height of the current {@link DocumentView} in px.
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @return The width of the current {@link DocumentView} in px.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    @NonNull
    public ViewState getViewState() {
        // While a restore is pending, the pending state is returned unchanged, so a save during
        // the restore keeps the requested state rather than the layout it is passing through.
        if (pendingViewStateForRestore != null) {
            return pendingViewStateForRestore;
        } else {
            return new ViewState(getVisiblePdfRect(), getCurrentPageIndex(), getZoomScale(getCurrentPageIndex()));
        }
    }

    /**
     * @return Returns the rectangle in page coordinates visible on screen. Page coordinates start in the top left.
     */
    @NonNull
    public RectF getVisiblePageRect() {
        return getVisiblePageRect(getCurrentPageIndex());
    }

    /**
     * @param pageIndex The page the rectangle refers to.
     * @return Returns the rectangle in page coordinates visible on screen. Page coordinates start in the top left.
     */
    @NonNull
    public RectF getVisiblePageRect(@IntRange(from = 0) final int pageIndex) {
        final RectF visibleRect = new RectF();
        // The scroll offset minus the page origin, in layout pixels. The rect can extend past the
        // page edges or start at negative values when the page does not fill the screen.
        visibleRect.left = dv.getScrollX() - getPageX(pageIndex);
        visibleRect.top = dv.getScrollY() - getPageY(pageIndex);
        // Width and height are always the screen size, whatever the page size.
        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;
        return visibleRect;
    }

    /**
     * @return Returns the rectangle in PDF coordinates of the area visible on screen.
     */
    @NonNull
    public RectF getVisiblePdfRect() {
        RectF rect = getVisiblePageRect();
        // Converted with the current page's matrix, so the result is only meaningful for the
        // current page.
        TransformationUtils.convertViewRectToPdfRect(rect, getPdfToPageLayoutTransformation(getCurrentPageIndex(), null));
        return rect;
    }

    /**
     * @return Returns the rectangle visible on screen. Screen coordinates start in the top left.
     */
    @NonNull
    public RectF getVisibleScreenRect() {
        // Returns the same rect as getVisiblePageRect() for the current page.
        return getVisiblePageRect();
    }

    /**
     * @return Returns true if this layout manager is not actively scrolling or waiting to scroll.
     */
    public boolean isIdle() {
        // Because of short-circuiting, computeScroll() is only called when isZooming() is false.
        // Keep this order if computeScroll() has side effects.
        return !isZooming() && !computeScroll() && !isSnapToPageActionScheduled() && onScrollRunnables.isEmpty() && pendingViewStateForRestore == null;
    }

    /**
     * @return Returns true if there is a view state pending to be restored.
     */
    public boolean isRestoringViewState() {
        return pendingViewStateForRestore != null;
    }

    /**
     * @return Returns true if the user is actively touching the view.
     */
    public boolean isTouching() {
        return isTouching;
    }

    /**
     * Method called by the view in {@link DocumentView#onSizeChanged(int, int, int, int)}.
     *
     * @param w screen Width.
     * @param h screen Heigh.
     */
    public void onSizeChanged(final int w, final int h) {
        // Compute the change of place.
        final int oldOffsetLeft = insetLeft;
        final int oldOffsetTop = insetTop;
        // Change in the view's position since the last call. If the old left was 0 and the view is
        // now at 40, the offset is 40 and the visible rect below moves 40 px.
        insetOffsetLeft = dv.getLeft() - oldOffsetLeft;
        insetOffsetTop = dv.getTop() - oldOffsetTop;
        // The insets are overwritten only after the offsets are computed from the old values.
        insetLeft = dv.getLeft();
        insetTop = dv.getTop();
        // Update the position.
        screenWidth = w;
        screenHeight = h;
        // Try to keep the last position.
        final RectF lastCenterPosition = this.getVisibleScreenRect();
        lastCenterPosition.left += insetOffsetLeft;
        lastCenterPosition.top += insetOffsetTop;
        // Right and bottom are rebuilt from the shifted left and top, so the rect keeps the new
        // screen size.
        lastCenterPosition.right = lastCenterPosition.left + screenWidth;
        lastCenterPosition.bottom = lastCenterPosition.top + screenHeight;
        this.zoomToScreenRect(lastCenterPosition, ANIM_NONE_MS);
        // Touch state is cleared before scheduling the snap.
        isTouching = false;
        postSnapToPage(); // keep *this* page "active" and snap over there.
    }

    public void postOnScroll(@NonNull final Runnable r) {
        onScrollRunnables.add(r);
    }

    public void postSnapToPage() {
        // Any snap still waiting is cancelled first. Repeated calls within SNAP_TO_PAGE_DELAY
        // therefore run snapToPage only once, 50 ms after the last call.
        RxJavaUtils.safelyDispose(snapToPageDisposable);
        // Completable.timer is cold, so each subscription starts a new 50 ms timer on the main
        // thread.
        snapToPageDisposable = snapToPageDelayCompletable.subscribe(this.snapToPageAction, Functions.f);
    }

    /**
     * Sets the current page to view.
     *
     * @param pageIndex The desired page index.
     */
    public abstract void setPage(@IntRange(from = 0) final int pageIndex);

    /**
     * Sets the current page to view.
     *
     * @param pageIndex     The desired page index.
     * @param forceNewEvent Whether to force a page change event if the new page is current page
     */
    public abstract void setPage(@IntRange(from = 0) final int pageIndex, boolean forceNewEvent);

    /**
     * Sets the current page to view - just a hint for the layout manager.
     *
     * @param pageIndex The desired page index.
     */
    public void setPageForZooming(@IntRange(from = 0) final int pageIndex) {
        // Passing false means no page change event is forced if pageIndex is already the current
        // page.
        setPage(pageIndex, false);
    }

    /**
     * When setting a view state it is implied that the current page index it refers to is preferred over keeping
     * the current page index. Even when it may not be visible anymore.
     * In paginated mode we will not scroll to the center of the view state when the page contained doesn't match
     * the current page.
     *
     * @param viewState The {@link ViewState} to set.
     */
    public void setViewState(@NonNull final ViewState viewState) {
        // Set before anything else, so getViewState(), isIdle() and isRestoringViewState() report
        // the restore straight away.
        this.pendingViewStateForRestore = viewState;

        // The page is switched now, but the zoom waits for the next executeOnScrollRunnables()
        // call, after layout has run for that page.
        setPageForZooming(viewState.currentPageIndex);

        postOnScroll(() -> {
            final PointF center = DrawingUtils.getRectCenter(viewState.visiblePdfRect);
            // The saved rect is in PDF coordinates; its center is mapped into layout pixels of the
            // saved page before the rect is built.
            TransformationUtils.convertPdfPointToViewPoint(center, getPdfToPageLayoutTransformation(viewState.currentPageIndex, null));
            // The visible size is the screen size divided by the saved zoom. With a 1080x1920
            // screen at zoom 2, the rect is 540x960 around the saved center. The int cast
            // truncates.
            final int desiredWidth = (int) (screenWidth / viewState.currentZoom);
            final int desiredHeight = (int) (screenHeight / viewState.currentZoom);
            final RectF desiredRect = new RectF(center.x - desiredWidth / 2f, center.y - desiredHeight / 2f,
                    center.x + desiredWidth / 2f, center.y + desiredHeight / 2f);
            final RectF snappedRect = snapRectToPage(desiredRect);

            zoomToPageRect(snappedRect, viewState.currentPageIndex, ANIM_NONE_MS);

            // The identity check means only the latest setViewState call clears the pending state
            // and notifies the view. A superseded runnable still zooms but does not report
            // completion.
            if (pendingViewStateForRestore == viewState) {
                pendingViewStateForRestore = null;
                dv.onViewStateRestored(viewState);
            }
        });
    }

    /**
     * Sets the current page and zoom level in the view.
     *
     * @param screenPivotX x coordinate of the center.
     * @param screenPivotY y coordinate of the center.
     * @param pageIndex    The page to display.
     * @param zoomScale    The zoom level.
     * @param durationMs   Duration of the animation. Animation will be disabled if set to 0.
     */
    public void zoomTo(final int screenPivotX, final int screenPivotY,
                       @IntRange(from = 0) final int pageIndex, final float zoomScale, final long durationMs) {
        // The scroll duration is passed through, and the zoom animation always uses 500 ms.
        zoomTo(screenPivotX, screenPivotY, pageIndex, zoomScale, durationMs, 500L);
    }

    public abstract void onScaleEnd(float scaleFactor);

    public abstract boolean onDown();

    public abstract boolean onFling(final int velocityX, final int velocityY);

    public abstract boolean onDoubleTap(int x, int y);

    public abstract boolean onScale(float focusX, float focusY, float scaleFactor);

    public abstract boolean onScaleBegin(float scaleFactor, float focusX, float focusY);

    public abstract boolean onScroll(final int distanceX, final int distanceY);

    public abstract void onUp(final boolean wasDragging);

    public abstract void scrollBy(final int dX, final int dY, final int duration);

    public abstract int getVerticalScrollbarOffset();

    public abstract int getVerticalScrollbarRange();

    public abstract int getHorizontalScrollbarOffset();

    public abstract int getHorizontalScrollbarRange();

    @NonNull
    public abstract RectF snapRectToPage(@NonNull RectF rect);
    public abstract void smartZoom(@NonNull RectF zoomTo, @IntRange(from = 0) int pageIndex, long durationMs);
    public abstract boolean computeScroll();

    public abstract void snapToPage();
    public abstract void snapToPage(final boolean isDelayed);
    public abstract int getPageX(@IntRange(from = 0) final int pageIndex);
    public abstract int getPageY(@IntRange(from = 0) final int pageIndex);
    public abstract int getViewportX(@IntRange(from = 0) final int pageIndex);
    public abstract int getViewportY(@IntRange(from = 0) final int pageIndex);
    @Nullable public abstract Size getUnscaledPageSize(@IntRange(from = 0L) final int pageIndex);
    public abstract int getPageHeight(@IntRange(from = 0) final int pageIndex);
    public abstract int getPageWidth(@IntRange(from = 0) final int pageIndex);
    public abstract void measureChild(@NonNull PageLayout view, final int widthMeasureSpec, final int heightMeasureSpec);
    public abstract void layoutChild(@NonNull PageLayout view);

    public abstract int getMaxScrollY();

    public abstract int getMaxScrollX();

    @IntRange(from = 0)
    public abstract int getCurrentPageIndex();

    /**
     * @param pageIndex The page to return the zoom level for.
     * @return Returns the current zoom scale for the specific page. If there is a pending scroll
     * with a new page set the returned page will be different from the actual current page.
     */
    public abstract float getZoomScale(@IntRange(from = 0) final int pageIndex);

    public abstract boolean isZooming();

    public abstract void zoomToScreenRect(@NonNull RectF zoomTo, final long durationMs);

    public abstract void zoomToPageRect(@NonNull RectF zoomTo, @IntRange(from = 0) final int pageIndex, final long durationMs);

    /**
     * Set the zoom level to the specified rectangle scaled to fit the screen.
     *
     * @param zoomTo The area to set the zoom to in PDF coordinates.
     * @param pageIndex The page the zoomTo rectangle is specified for.
     * @param durationMs Duration of the animation. Animation will be disabled if set to 0.
     */
    public abstract void zoomTo(@NonNull RectF zoomTo, @IntRange(from = 0) final int pageIndex, final long durationMs);

    /**
     * Zooms the view.
     * Note: This can lead to the next or previous page being flipped to if the user is close to the
     * page border.
     *
     * @param screenPivotX x position of the center. This will have the same position on screen after zooming.
     * @param screenPivotY y position of the center. This will have the same position on screen after zooming.
     * @param pivotPageIndex The page the screen pivots refer to.
     * @param scaleFactor    The scale factor difference compared to the current scale.
     * @param durationMs   Duration of the animation. Animation will be disabled if set to 0.
     */
    public abstract void zoomBy(int screenPivotX, final int screenPivotY,
                                final @IntRange(from = 0) int pivotPageIndex, final float scaleFactor, final long durationMs);

    /**
     * Set the zoom level to the specified zoom scale.
     *
     * @param pivotX The x coordinate of the pivot point in the screen space.
     * @param pivotY The y coordinate of the pivot point in the screen space.
     * @param pivotPageIndex The page the screen pivots refer to.
     * @param zoomScale The zoom level in the range between the initial zoom scale and the maximum zoom scale.
     * @param scrollDurationMs Scroll animation duration in milliseconds.
     * @param zoomDurationMs Zoom animation duration in milliseconds.
     */
    public abstract void zoomTo(int pivotX, int pivotY, @IntRange(from = 0) int pivotPageIndex, float zoomScale,
                                long scrollDurationMs, long zoomDurationMs);

    /**
     * @param adapterIndex The adapter index of the currently visible page.
     * @return Returns the page index of a sibling page (next/previous) ignoring any gaps within the implementation.
     * If no sibling page exists or the adapterIndex is a cover page which doesn't have a sibling next or previous page
     * then -1 will be returned.
     */
    @IntRange(from = -1)
    public abstract int getSiblingPageIndex(@IntRange(from = -1) final int adapterIndex);
}

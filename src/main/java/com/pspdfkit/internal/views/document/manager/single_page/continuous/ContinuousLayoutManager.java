/*
 * Lays out all pages in one continuously scrolled layout, using a single zoom scale for every page
 * and one scroll offset (layoutX, layoutY). A Scroller animates that offset. computeScroll copies
 * each animated position into the offset, clamps it unless a zoom allows overscroll, reports page
 * changes and lays out the child page views again. Gestures update the shared isZooming and
 * isTouching flags: onDown stops any animation, onScaleEnd snaps the scale near the default, and
 * onUp posts a snap to page. Zoom requests go through zoomTo, then zoomToPageRect, then
 * Zoomer.performZoom, and are delayed when the target page is not the current one. Subclasses
 * supply the minimum scroll bounds.
 */
package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.single_page.SinglePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Page sizes come from the superclass's screen-fitted pageSizes, multiplied by zoomScale, so every
 * page scales together.
 */
public abstract class ContinuousLayoutManager extends SinglePageLayoutManager {

    /** Scale of the whole document layout. */
    protected float zoomScale = 1.f;

    /** X position of the scroll inside the document layout. */
    protected int layoutX;

    /** Y position of the scroll inside the document layout. */
    protected int layoutY;

    /** Width of the zoomed document layout. */
    protected float layoutWidth;

    /** Height of the zoomed document layout. */
    protected float layoutHeight;

    /** Width of the unzoomed document layout. */
    protected float origLayoutWidth;

    /** Height of the unzoomed document layout. */
    protected float origLayoutHeight;

    /** Zoomer instance. */
    protected Zoomer zoomer;

    /** Scroller instance responsible for calculating scrolling/flinging. */
    protected Scroller layoutScroller;

    /** Page for the current position of viewport. */
    protected int currentPage = 0;

    /** Page for which zoom is focused. */
    protected int focusedPage = 0;

    /** Whether view is zooming. */
    protected boolean isZooming = false;

    /** Was the activity zooming and did not have stopped yet. */
    protected boolean wasZooming;

    /** The starting X position of zoom focus. */
    protected float startFocusX;

    /** The starting Y position of zoom focus. */
    protected float startFocusY;

    /**
     * Constructs a layout manager for childs to be scrolled in continuous scroll mode.
     *
     * @param dv the document view hosting the page layouts.
     */
    public ContinuousLayoutManager(
            @NonNull DocumentView dv,
            int screenWidth,
            int screenHeight,
            float zoomScale,
            float minZoomScale,
            float maxZoomScale,
            int pageSpacing,
            boolean fitToScreen,
            @NonNull PageIndexConverter document) {
        super(
                dv,
                screenWidth,
                screenHeight,
                zoomScale,
                minZoomScale,
                maxZoomScale,
                pageSpacing,
                fitToScreen,
                document);

        // These objects are created only after the superclass constructor has built pageSizes,
        // because they need the view and its context.
        zoomer = new Zoomer(dv, this);
        layoutScroller = new Scroller(dv.getContext());
        this.zoomScale = zoomScale;
        if (currentPage == -1) {
            currentPage = 0;
        }
    }

    /**
     * A child whose layout was requested is measured again at exact page size before being placed,
     * so that it matches the current zoomScale.
     */
    private void remeasureIfNeeded(PageLayout child) {
        if (child.isLayoutRequested()) {
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
    }

    /**
     * Calculate the horizontal scroll origin relative to the current scroll position.
     *
     * @return Minimum scroll X value, given zoom scale.
     */
    public abstract int getMinScrollX();

    /**
     * Calculate the vertical scroll origin relative to the current scroll position.
     *
     * @return Minimum scroll Y value, given zoom scale.
     */
    public abstract int getMinScrollY();

    @Override
    public boolean computeScroll() {
        // The view is notified first, so listeners see zoom changes even on frames when the
        // scroller has finished.
        dv.notifyIfZoomed();

        if (layoutScroller.computeScrollOffset()) {
            // Clamping is skipped only while zooming below the default scale or after the finger
            // lifted, so the zoom animation can move outside the normal scroll bounds.
            if (isZooming && (zoomScale < defaultZoomScale || !isTouching)) {
                layoutX = layoutScroller.getCurrX();
                layoutY = layoutScroller.getCurrY();
            } else {
                layoutX = MathUtils.clamp(layoutScroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                layoutY = MathUtils.clamp(layoutScroller.getCurrY(), getMinScrollY(), getMaxScrollY());
            }

            // The page is looked up at offset (0, 0), the same lookup onDoubleTap makes after
            // subtracting half the screen size from the tap.
            final int pageIndex = getPageIndex(0, 0);
            // Page changes are reported only at or above the default scale, so zooming out does
            // not fire page notifications.
            if (pageIndex != currentPage && zoomScale >= defaultZoomScale) {
                dv.notifyIfPageChanged(pageIndex);
                currentPage = pageIndex;
            }

            final int count = dv.getChildCount();
            for (int i = 0; i < count; i++) {
                final PageLayout child = (PageLayout) dv.getChildAt(i);
                remeasureIfNeeded(child);
                layoutChild(child);
            }

            // True tells the caller that the scroller produced a new position this frame; false
            // means the animation is finished.
            return true;
        }

        return false;
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPage;
    }

    public int getCurrentY() {
        return layoutY;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // The offsets are negated layout positions, so layoutX = -300 gives a scrollbar offset of
        // 300.
        return -layoutX;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // The range is the scrollable extent plus one screen; for example, a minimum scroll X of
        // -1200 and a width of 1080 give 2280.
        return -getMinScrollX() + screenWidth;
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) int index) {
        // The cast truncates; for example, a base height of 842.0 at scale 1.5 gives 1263.
        return (int) (pageSizes.get(index).height * zoomScale);
    }

    @Override
    public int getPageWidth(@IntRange(from = 0) int index) {
        return (int) (pageSizes.get(index).width * zoomScale);
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) int index) {
        // The returned size is the screen-fitted base size at scale 1, not the raw PDF page size.
        return pageSizes.get(index);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return -layoutY;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return -getMinScrollY() + screenHeight;
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int index) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int index) {
        return 0;
    }

    @NonNull
    @Override
    public RectF getVisibleScreenRect() {
        final RectF visibleRect = new RectF();
        // Combines the view's own scroll with the layout offset; for example, scrollX 0 and
        // layoutX -500 put the left edge at 500.
        visibleRect.left = dv.getScrollX() - layoutX;
        visibleRect.top = dv.getScrollY() - layoutY;
        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;
        return visibleRect;
    }

    @Override
    public float getZoomScale(@IntRange(from = 0) int index) {
        return zoomScale;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void layoutChild(@NonNull PageLayout child) {
        // Each child is positioned purely from its page index, using the page origin and the
        // zoomed page size.
        final int index = child.getState().getPageIndex();
        final int x = getPageX(index);
        final int y = getPageY(index);
        final int width = getPageWidth(index);
        final int height = getPageHeight(index);
        child.layout(x, y, x + width, y + height);
    }

    @Override
    public void measureChild(
            @NonNull PageLayout child, final int wSpec, final int hSpec) {
        final int index = child.getState().getPageIndex();
        final int width = getPageWidth(index);
        final int height = getPageHeight(index);
        child.measure(
                View.MeasureSpec.makeMeasureSpec(width, wSpec),
                View.MeasureSpec.makeMeasureSpec(height, hSpec));
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        // The page is looked up at the tap position shifted by half the screen size, matching the
        // (0, 0) lookup in computeScroll.
        final int page = getPageIndex(x - screenWidth / 2, y - screenHeight / 2);
        final PageLayout child = dv.getChildWithPageIndex(page);
        boolean handled = false;
        if (child != null) {
            final int index = child.getState().getPageIndex();
            // Smart zoom only happens at exactly the default scale. This exact float comparison
            // relies on onScaleEnd snapping near-default values.
            if (zoomScale == defaultZoomScale) {
                // The tap is converted into page-local coordinates: the view scroll is added and
                // the page origin subtracted, so the text block lookup works in page space.
                x = dv.getScrollX() + x - getPageX(index);
                y = dv.getScrollY() + y - getPageY(index);
                final RectF blockBounds = child.getPageTextBlock(x, y);
                if (blockBounds != null) {
                    smartZoom(blockBounds, index, 200);
                    handled = true;
                }
            }
        }
        // Below the default scale, e.g. after pinching out, the tap zooms back to the default.
        if (zoomScale < defaultZoomScale) {
            // This branch and smart zoom cannot both run, because one requires equality with the
            // default scale and the other requires being below it.
            zoomer.performZoom(x, y, zoomScale, defaultZoomScale, 200);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onDown() {
        // Touching disables the overscroll allowance in computeScroll while a zoom is still
        // flagged.
        wasZooming = false;
        this.isTouching = true;

        // Stop scroll animation.
        layoutScroller.forceFinished(true);
        return true;
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        // Snaps scales within 0.1 of the default; for example, 1.06 becomes 1.0 and the layout
        // size is reset to its unzoomed value, which onDoubleTap's exact comparison relies on.
        if (Math.abs(zoomScale - defaultZoomScale) < 0.1) {
            zoomScale = defaultZoomScale;
            layoutWidth = origLayoutWidth;
            layoutHeight = origLayoutHeight;
        }
        final int count = dv.getChildCount();
        for (int i = 0; i < count; i++) {
            final PageLayout child = (PageLayout) dv.getChildAt(i);
            // All children are measured and laid out again, because the scale may have changed
            // during the pinch.
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            ViewCompat.postInvalidateOnAnimation(child);
        }

        // Zoomed out below the default scale: re-run double tap handling at the zoom focus.
        if (zoomScale < defaultZoomScale) {
            // The delayed tap at the original focus takes onDoubleTap's below-default branch and
            // zooms back to the default scale. isZooming stays true, so computeScroll does not
            // clamp during that animation.
            dv.postDelayed(() -> onDoubleTap((int) startFocusX, (int) startFocusY), 50);
            isZooming = true;
        } else if (!this.isTouching) {
            isZooming = false;
        }
    }

    @Override
    public void onUp(boolean hasJustZoomed) {
        if (hasJustZoomed) {
            this.isZooming = false;
            this.isTouching = false;

            // The snap runs only after a zoom gesture ends, and the flags are cleared first so
            // that computeScroll clamps again.
            postSnapToPage();
        }
    }

    @Override
    public void scrollBy(final int dx, final int dy, final int duration) {
        // Animates from the current layout offset by the negated deltas shifted by half the
        // screen. computeScroll applies the intermediate positions on each frame.
        layoutScroller.startScroll(layoutX, layoutY, -dx + screenWidth / 2, -dy + screenHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollTo(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, long duration, boolean force) {
        final RectF viewRect = new RectF(rect);
        // The PDF rect is converted into page-layout coordinates, then shifted by the distance
        // between the target page and the current page.
        TransformationUtils.convertPdfRectToViewRect(viewRect, getPdfToPageLayoutTransformation(pageIndex, null));

        final RectF visibleRect = getVisiblePageRect();
        final int x0 = getPageX(pageIndex) - getPageX(currentPage);
        final int y0 = getPageY(pageIndex) - getPageY(currentPage);
        viewRect.left += x0;
        viewRect.right += x0;
        viewRect.top += y0;
        viewRect.bottom += y0;

        if (force || !visibleRect.contains(viewRect)) {
            // The new scale is the smaller of the current scale and the scale that fits the rect.
            // For example, a visible width of 1000, a rect width of 2000 and scale 2 give a
            // width-fitting scale of 1.0. The result is clamped between max(min, default) and the
            // maximum.
            final float widthRatio = visibleRect.width() / viewRect.width();
            final float heightRatio = visibleRect.height() / viewRect.height();
            final float scale = getZoomScale(pageIndex);
            final float newScale = MathUtils.clamp(
                    Math.min(scale, Math.min(widthRatio * scale, heightRatio * scale)),
                    Math.max(getMinZoomScale(), getDefaultZoomScale()),
                    getMaxZoomScale());
            // The rect centre is passed in PDF coordinates, because zoomTo converts it to the page
            // layout itself.
            zoomTo((int) rect.centerX(), (int) rect.centerY(), pageIndex, newScale, duration, 100);
        }
    }

    @Override
    public void setPage(@IntRange(from = 0) final int page) {
        // Smooth scrolling is used only for nearby pages; for example, from page 3 to page 5
        // scrolls smoothly, while page 6 jumps.
        boolean smoothScroll = Math.abs(page - currentPage) <= 2;
        setPage(page, smoothScroll);
    }

    @Override
    public void smartZoom(
            @NonNull final RectF block,
            @IntRange(from = 0) final int pageIndex,
            final long duration) {

        // Find scale for which the block width fits to screen
        final float newScale = (zoomScale * screenWidth) / block.width();

        // The block edges are moved into screen coordinates: the page origin is added and the view
        // scroll subtracted.
        final int startX = getPageX(pageIndex) - dv.getScrollX();
        final int x = Zoomer.calculateZoomOutPivot(
                (int) block.left + startX, (int) block.right + startX, 0, screenWidth);

        final int startY = getPageY(pageIndex) - dv.getScrollY();
        final int y = Zoomer.calculateZoomOutPivot(
                (int) block.top + startY, (int) block.bottom + startY, 0, screenHeight);

        zoomer.performZoom(x, y, zoomScale, newScale, duration);
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void zoomBy(final int x, final int y, @IntRange(from = 0) final int pageIndex, final float scaleFactor, final long duration) {
        // The factor multiplies the current scale; for example, 1.5 × 2 requests 3.0.
        zoomTo(x, y, pageIndex, zoomScale * scaleFactor, duration);
    }

    @Override
    public void zoomTo(
            final int x,
            final int y,
            @IntRange(from = 0) final int pageIndex,
            final float newScale,
            final long duration) {
        zoomTo(x, y, pageIndex, newScale, duration, 0);
    }

    @Override
    public void zoomToPageRect(
            @NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long duration) {
        // A zero-width rect is ignored and nothing is zoomed.
        if (rect.width() == 0) {
            return;
        }

        // Get page position in the layout.
        final int x = getPageX(pageIndex);
        final int y = getPageY(pageIndex);

        // Zoom target is the whole screen.
        final RectF targetRect = new RectF(0, 0, screenWidth, screenHeight);

        // The caller's rect is changed in place and moved from page coordinates into layout
        // coordinates.
        rect.left += x;
        rect.right += x;
        rect.top += y;
        rect.bottom += y;

        zoomer.performZoom(targetRect, rect, zoomScale, duration);
    }

    @Override
    public void zoomToScreenRect(@NonNull RectF rect, final long duration) {
        if (rect.width() == 0) {
            return;
        }

        final int x = this.layoutX;
        final int y = this.layoutY;

        // Zoom target is the whole screen.
        final RectF targetRect = new RectF(0, 0, screenWidth, screenHeight);

        // Here the layout offset is added instead of a page origin, and the caller's rect is again
        // changed in place.
        rect.left += x;
        rect.right += x;
        rect.top += y;
        rect.bottom += y;

        zoomer.performZoom(targetRect, rect, zoomScale, duration);
    }

    @Override
    public void zoomTo(
            final int x,
            final int y,
            @IntRange(from = 0) final int pageIndex,
            final float newScale,
            final long duration,
            long postDelay) {

        // Make sure that needed page is in viewport if not
        // jump to it, initialize layout and delay scrolling.
        if (currentPage != pageIndex) {
            // Jumping to another page keeps the caller's delay, so the new layout exists before
            // zooming; on the same page the delay is dropped.
            setPageForZooming(pageIndex);
        } else {
            postDelay = 0;
        }

        dv.postDelayed(
                () -> {
                    // Get x,y position in our current child viewport.
                    final PointF point = new PointF(x, y);
                    TransformationUtils.convertPdfPointToViewPoint(point, getPdfToPageLayoutTransformation(pageIndex, null));

                    // zoomScale is read when the runnable runs, not when it is posted. The zoom
                    // rect covers the screen divided by the ratio; for example, going from scale 1
                    // to 2 on a 1080×1920 screen gives a 540×960 rect centred on the point.
                    final float scaleRatio = newScale / zoomScale;
                    final int w = (int) (screenWidth / scaleRatio);
                    final int h = (int) (screenHeight / scaleRatio);

                    final RectF zoomRect = new RectF(point.x - w / 2.f, point.y - h / 2.f, point.x + w / 2.f, point.y + h / 2.f);
                    zoomToPageRect(zoomRect, pageIndex, duration);
                },
                postDelay);
    }

    @Override
    public void zoomTo(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long duration) {
        // Make sure that needed page is in viewport if not
        // jump to it, initialize layout and delay scrolling.
        long postDelay = 0;
        if (currentPage != pageIndex) {
            setPageForZooming(pageIndex);
            // Switching pages always adds a fixed 500 ms delay before the zoom, whatever the
            // duration.
            postDelay = 500;
        }

        dv.postDelayed(
                () -> {
                    final RectF pageRect = new RectF();
                    // The converted rect is written into a new rect, which zoomToPageRect then
                    // shifts into layout coordinates.
                    TransformationUtils.convertPdfRectToViewRect(rect, pageRect, getPdfToPageLayoutTransformation(pageIndex, null));
                    zoomToPageRect(pageRect, pageIndex, duration);
                },
                postDelay);
    }
}

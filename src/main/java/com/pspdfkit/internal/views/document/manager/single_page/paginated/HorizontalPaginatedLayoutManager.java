package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Layout manager for the {@link DocumentView} that takes care of interactions between page views.
 * This implementation is for the paginated scrolled configuration.
 * Specifically documents laid out in a single row from left to right.
 */
public final class HorizontalPaginatedLayoutManager extends PaginatedLayoutManager {

    private boolean canScrollDocumentRight = false;
    private boolean canScrollDocumentLeft = false;

    private final int[] viewportsX;

    public HorizontalPaginatedLayoutManager(@NonNull DocumentView dv, int viewWidth, int viewHeight, float initialZoomScale, float maxZoomScale,
                                            float minZoomScale, int pagePadding, boolean shouldShowPageShadows, @NonNull PageIndexConverter pageIndexConverter) {
        super(dv, viewWidth, viewHeight, initialZoomScale, maxZoomScale, minZoomScale, pagePadding, shouldShowPageShadows, pageIndexConverter);

        final int pageCount = document.getPageCount();
        // Viewports are one view width plus padding apart, indexed by adapter index. For example,
        // width 1000 and padding 20 give 0, 1020, 2040.
        viewportsX = new int[pageCount];
        viewportsX[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            viewportsX[i] = viewportsX[i - 1] + viewWidth + pagePadding;
        }

        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // Below scale 1 the page fits the screen and has no horizontal range. At exactly 1 the
        // range spans all viewports. Above 1 it spans panning within the zoomed page.
        if (currPageScale < 1.0f ) {
            return 0;
        } else if (currPageScale == 1.0f) {
            return screenWidth + getMaxScrollX();
        }
        return screenWidth + getMaxPageOffsetX() - getMinPageOffsetX();
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        if (currPageScale < 1.0f) {
            return 0;
        } else if (currPageScale == 1.0f) {
            // Negative overscroll is clamped so the offset never drops below zero.
            return Math.max(dv.getScrollX(), 0);
        }
        // currPageX is negative while the page is panned left, so negating it gives the offset.
        return -currPageX;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return screenHeight + ((currPageScale > 1.0f) ? (getMaxPageOffsetY() - getMinPageOffsetY()) : 0);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return (currPageScale > 1.0f) ? (-currPageY) : 0;
    }

    @Override
    public int getMaxScrollX() {
        // Each viewport is a screen wide, so the furthest scroll is the start of the last one.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    /**
     * Calculate a horizontal scroll position (x coordinate) for the top-left corner of a specific page (0-based).
     *
     * @param pageIndex The page index to query.
     * @return The measured x position. Based on the top left corner of the current view.
     */
    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        final int pageAdapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final int currentPageAdapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        final int sw = this.screenWidth;
        // Neighbouring pages use defaultZoomScale, not currPageScale, so only the current page
        // shows the user's zoom.
        final int scaledPageWidth = (int) (pageSizes.get(pageIndex).width * defaultZoomScale);

        int px;
        // Pages before the current one in adapter order are right-aligned, or centered if narrower
        // than the screen, so they sit ready to slide in. Later pages are left-aligned or
        // centered. When currPageIndex is -1, every page counts as a later one.
        if (pageAdapterIndex < currentPageAdapterIndex && currPageIndex != -1) {
            // Left side.
            px = sw > scaledPageWidth ? (sw - scaledPageWidth) / 2 : sw - scaledPageWidth;
        } else {
            // Right side.
            px = pageIndex == currPageIndex ? currPageX :
                    Math.max((sw - scaledPageWidth) / 2, 0);
        }

        return px + getViewportX(pageAdapterIndex);
    }

    /**
     * Returns the layout X position of the viewport for the given adapter index.
     *
     * @param pageIndex The adapter index.
     * @return The X position of the viewport in document space.
     */
    @Override
    public int getViewportX(@IntRange(from = 0) int pageIndex) {
        return viewportsX[pageIndex];
    }

    /**
     * Returns the layout Y position of the viewport. Pages are laid out in a single row, so this is always 0.
     *
     * @param pageIndex The adapter index.
     * @return Always 0.
     */
    @Override
    public int getViewportY(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    /**
     * Returns the adapter position of the viewport containing the horizontal center of the screen for the
     * given scroll coordinates. Falls back to the last adapter position if no viewport matches.
     *
     * @param xOnScreen The x coordinate to lookup.
     * @param yOnScreen The y coordinate to lookup.
     * @return The adapter position.
     */
    @Override
    public int getAdapterIndex(int xOnScreen, int yOnScreen) {
        // The screen centre picks the viewport. With the spacing above, scroll 600 gives centre
        // 1100, which is adapter index 1.
        final int documentCoordinateX = xOnScreen + screenWidth / 2;
        int pageIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        final int length = viewportsX.length;
        for (int iterIndex = 0; iterIndex < length; iterIndex++) {
            // The last viewport has no upper bound. Any coordinate that matches no earlier
            // viewport, including one left of the first, resolves to the last index.
            if (iterIndex == length - 1) {
                pageIndex = iterIndex;
            } else if (viewportsX[iterIndex] <= documentCoordinateX && documentCoordinateX < viewportsX[iterIndex + 1]) {
                return iterIndex;
            }
        }

        return pageIndex;
    }

    /**
     * Returns the page index for the adapter position found by {@link #getAdapterIndex(int, int)}.
     *
     * @param xOnScreen The x coordinate to lookup.
     * @param yOnScreen The y coordinate to lookup.
     * @return The page index.
     */
    @Override
    public int getPageIndex(int xOnScreen, int yOnScreen) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(xOnScreen, yOnScreen));
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);

        // The edge flags are fixed at touch down, so a gesture changes page only if it began at
        // the page edge.
        canScrollDocumentLeft = currPageX >= 0;
        int scaledPageWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);
        canScrollDocumentRight = currPageX + scaledPageWidth <= screenWidth;

        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (wasZooming) {
            return false;
        }

        // A fling turns the page only when it started at an edge and points outward, the viewport
        // is settled (or still between pages), the page is settled, and the speed is at least
        // 2000. Any other fling pans the page content.
        if (!((canScrollDocumentLeft && velocityX < 0) ||
                (canScrollDocumentRight && velocityX > 0) ||
                !viewportSettled) || !isPageSettled(false) || Math.abs(velocityX) < 2000) {
            // Document is not on the edge or viewport will be automatically corrected after fling on x.
            // Fling PDF content.
            pageScroller.forceFinished(true);

            int scaledPageHeight = (int)(pageSizes.get(currPageIndex).height * currPageScale);
            int scaledPageWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);

            // An axis on which the page fits the screen gets no velocity, so a fitting page is
            // never flung.
            int finalVelocityY = scaledPageHeight < screenHeight ? 0 : velocityY;
            int finalVelocityX = scaledPageWidth < screenWidth ? 0 : velocityX;

            // Velocities are negated because the page offset moves opposite to the scroll
            // direction.
            LayoutManager.fling(pageScroller, currPageX, currPageY, -finalVelocityX, -finalVelocityY);

        } else {
            // Document is on the edge of a page. Fling view into the next viewport.
            final int pageCount = document.getPageCount();
            // The target comes from where the fling started, then moves one viewport in the
            // direction of the adapted velocity, clamped to the valid range.
            int targetAdapterIndex = getAdapterIndex(flingStartX, flingStartY);
            int viewportX = getViewportX(targetAdapterIndex);
            int relativeViewportX = documentScroller.getCurrX() - viewportX;

            float displayMultiplier = getDocumentView().getResources().getDisplayMetrics().density;
            float adaptedVelocityX = LayoutManager.adaptFlingVelocityForPaginatedScrolling(displayMultiplier, relativeViewportX, velocityX);
            int targetPosition = MathUtils.clamp(targetAdapterIndex + (int)Math.signum(adaptedVelocityX), 0, pageCount - 1);
            targetPosition = getViewportX(targetPosition);
            // Only x animates, over 200 ms, to the target viewport start.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), targetPosition - dv.getScrollX(), 0, 200);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        if (((canScrollDocumentLeft && distanceX < 0) ||
                (canScrollDocumentRight && distanceX > 0) ||
                !viewportSettled) && isPageSettled(false)) {
            // Document is on the edge. Scroll the viewport to the next page.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            // Scroll PDF content.

            int scaledPageHeight = (int)(pageSizes.get(currPageIndex).height * currPageScale);
            int scaledPageWidth = (int)(pageSizes.get(currPageIndex).width * currPageScale);

            int finalDistanceY = scaledPageHeight < screenHeight ? 0 : distanceY;
            int finalDistanceX = scaledPageWidth < screenWidth ? 0 : distanceX;

            // Distances are negated because currPageX and currPageY move opposite to the scroll.
            pageScroller.startScroll(currPageX, currPageY, -finalDistanceX, -finalDistanceY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }
}

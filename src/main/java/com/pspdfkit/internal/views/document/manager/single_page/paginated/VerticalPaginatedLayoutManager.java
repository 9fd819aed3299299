package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Lays out one page per screen height, stacked vertically. A drag or fling either moves to the
 * neighbouring page or pans inside the current page, depending on whether that page's edge is
 * already on screen.
 */
public final class VerticalPaginatedLayoutManager extends PaginatedLayoutManager {

    private boolean canScrollDocumentUp;
    private boolean canScrollDocumentDown = false;

    /**
     * Top scroll offset of each page's slot in the document, indexed by page.
     */
    private final int[] viewportsY;

    public VerticalPaginatedLayoutManager(@NonNull final DocumentView dv,
                                          final int screenWidth,
                                          final int screenHeight,
                                          final float minimumScale,
                                          final float maximumScale,
                                          final float initialScale,
                                          int pageSpacing,
                                          final boolean continuousScrollInRTL,
                                          @NonNull PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, minimumScale, maximumScale, initialScale, pageSpacing,
                continuousScrollInRTL, pageIndexConverter);

        // Prepare viewports.
        final int numPages = document.getPageCount();
        viewportsY = new int[numPages];

        // Each slot is one screen tall plus the spacing. For example, screenHeight 1000 and
        // pageSpacing 20 give 0, 1020, 2040. Index 0 is written unconditionally, so the document
        // needs at least one page.
        viewportsY[0] = 0;
        for (int i = 1; i < numPages; i++) {
            viewportsY[i] = viewportsY[i - 1] + screenHeight + pageSpacing;
        }

        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getAdapterIndex(int x, int y) {
        return getPageIndex(x, y);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // The horizontal scrollbar moves only when zoomed past 1. currPageX is negated so that
        // panning right gives a positive offset.
        return currPageScale > 1.0f ? -currPageX : 0;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // The range is the screen width plus the horizontal pan extent of the zoomed page.
        return screenWidth + (currPageScale > 1.0f ? getMaxPageOffsetX() - getMinPageOffsetX() : 0);
    }

    @Override
    public int getMaxScrollX() {
        // Pages stack only vertically, so the document itself never scrolls horizontally.
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        // Scrolling ends at the top of the last page's slot.
        return getViewportY(document.getPageCount() - 1);
    }

    /**
     * Returns the page whose slot contains the vertical screen center. With slots 0 and 1020 and a
     * 1000 px screen, y = 600 gives center 1100, which is page 1. A center outside every earlier
     * slot resolves to the last page.
     */
    @Override
    public int getPageIndex(final int x, final int y) {
        // Assume the center of screen as beginning a page switch.
        final int centerY = y + (screenHeight / 2);

        int pageIndex = currPageIndex;
        final int viewportCount = viewportsY.length;
        for (int i = 0; i < viewportCount; i++) {
            if (i == viewportCount - 1) {
                pageIndex = i;
            } else if (viewportsY[i] <= centerY && centerY < viewportsY[i + 1]) {
                pageIndex = i;
                break;
            }
        }

        return pageIndex;
    }

    /**
     * Pages above the current one are bottom-aligned when taller than the screen, or centered if
     * they fit. For example, screen 1000 and page 1400 give -400. The current page uses its pan
     * offset. Pages below are centered, or placed at 0 when taller. The slot offset is added last.
     */
    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        final int pageH = (int) (pageSizes.get(pageIndex).height * defaultZoomScale);

        int pageY;
        if (pageIndex < currPageIndex && currPageIndex != -1) {
            final int viewH = screenHeight;
            if (viewH > pageH) {
                // Page fits in view.
                pageY = (viewH - pageH) / 2;
            } else {
                pageY = viewH - pageH;
            }
        } else if (pageIndex == currPageIndex) {
            pageY = currPageY;
        } else {
            pageY = Math.max(((screenHeight - pageH) / 2), 0);
        }

        // Add the offset depending on the position.
        pageY += getViewportY(pageIndex);

        return pageY;
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // Below zoom 1 there is no scrollbar. At zoom 1 it follows the document scroll. Above zoom
        // 1 it follows the pan inside the current page.
        if (currPageScale < 1.0f) {
            return 0;
        } else if (currPageScale == 1.0f) {
            return Math.max(dv.getScrollY(), 0);
        } else {
            return -currPageY;
        }
    }

    @Override
    public int getVerticalScrollbarRange() {
        // The vertical scroll range corresponds to the computed y-scroll position.
        // e.g. if you currently see the last page of a document: position = range - height
        if (currPageScale < 1.0f) {
            return 0;
        } else if (currPageScale == 1.0f) {
            // When the zoom is 1, the range is derived from the document scroll range.
            return screenHeight + getMaxScrollY();
        } else {
            return screenHeight + getMaxPageOffsetY() - getMinPageOffsetY();
        }
    }

    @Override
    public int getViewportX(@IntRange(from = 0) final int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) final int pageIndex) {
        return viewportsY[pageIndex];
    }

    @Override
    public boolean onDown() {
        super.onDown();
        // A touch stops any running page pan fling.
        pageScroller.forceFinished(true);

        // Check if we can scroll in the velocity direction or not.
        canScrollDocumentUp = currPageY >= 0;
        // The page bottom is at or above the screen bottom, so a gesture may move the document to
        // the next page.
        canScrollDocumentDown = currPageY + (int) (pageSizes.get(currPageIndex).height * currPageScale) <= screenHeight;
        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // No fling if we were zooming or just came out of zoom.
        if (wasZooming) {
            // Flings right after a zoom gesture are ignored.
            return false;
        }

        // Let's see what we need to do here, a paginated scroll (fling for next/prev page)
        // or pan the current page.
        if (((canScrollDocumentUp && velocityY < 0)
                || (canScrollDocumentDown && velocityY > 0)
                || !viewportSettled)
                && isPageSettled(false)
                && Math.abs(velocityY) >= 2000) {
            // During the flinging at some point we start scrolling to another page.

            // Another page - get the velocity direction and find the page to show.
            final int lastPageIndex = document.getPageCount() - 1;
            // The page is resolved from the position where the fling started, not from where it is
            // now.
            final int pageIndex = getAdapterIndex(this.flingStartX, this.flingStartY);
            final int pageY = getViewportY(pageIndex);
            // How far the document has been dragged past that page's slot top. This lets the
            // velocity adaptation account for the drag already done.
            final int overscrollY = documentScroller.getCurrY() - pageY;

            // Recalculate the fling velocity into better pagination velocity.
            final float adaptedVelocityY = LayoutManager.adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density, overscrollY, velocityY);

            // Moves at most one page in the sign of the adapted velocity, clamped to the document.
            // A zero velocity snaps back to the same page.
            final int nextPageIndex = MathUtils.clamp(pageIndex + (int) Math.signum(adaptedVelocityY),
                    0, lastPageIndex);
            // This is a delta from the current scroll position, because startScroll takes a
            // distance rather than a target.
            final int newPageScrollY = getViewportY(nextPageIndex) - dv.getScrollY();

            // Set new viewport scrolling.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), 0, newPageScrollY, 200);

        } else {
            // Weren't moving between pages but scrolling a page in all cases.
            pageScroller.forceFinished(true);

            // Check range for the longer page.
            final int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);

            // If one of the page dimensions doesn't need to be scrolled, prevent scrolling for that dimension.
            velocityY = pageHeight < screenHeight ? 0 : velocityY;
            velocityX = pageWidth < screenWidth ? 0 : velocityX;

            // Do natural fling for the page.
            fling(pageScroller, currPageX, currPageY, -velocityX, -velocityY);
        }

        // Schedules a redraw on the next frame so the scroller's progress gets drawn.
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        // Let's see what we need to do here, a paginated scroll or if we can pan that
        // top or bottom of the current page.
        if (((canScrollDocumentUp && distanceY < 0)
                || (canScrollDocumentDown && distanceY > 0)
                || !viewportSettled) && isPageSettled(false)) {
            // Distance and sign to next page.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            // Check range for the longer page.
            int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);

            // If one of the page dimensions doesn't need to be scrolled...
            distanceY = pageHeight < screenHeight ? 0 : distanceY;
            distanceX = pageWidth < screenWidth ? 0 : distanceX;
            // Distances are negated because currPageX/Y is the page's offset, which moves opposite
            // to scrolling.
            pageScroller.startScroll(currPageX, currPageY, -distanceX, -distanceY, 0);
        }

        ViewCompat.postInvalidateOnAnimation(dv);

        return true;
    }
}

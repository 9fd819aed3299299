/*
 * Lays out a document as two-page spreads shown one at a time, and handles scrolling, pinch,
 * double-tap and programmatic zoom for them. Only the current page and its sibling use their own
 * zoom scale and the in-spread offsets; every other page is drawn at the default zoom, centred
 * inside its own viewport. Two scrollers split the motion: documentScroller moves the document
 * view's scroll between spread viewports, and pageScroller moves the offsets within the current
 * spread. computeScroll advances both in order: document scroll first, then a switch of the
 * current spread once the scroll rests on a viewport, then the in-spread offsets with a re-layout
 * of both pages. Gesture callbacks change the scale or flags and post a snap, and the zoom entry
 * points end in Zoomer.performZoom.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.DoublePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Position, size and zoom of every page depend on currentPageIndex, so any change to it or to the
 * offsets and scale below needs the affected PageLayouts to be measured and laid out again.
 */
abstract class PaginatedDoublePageLayoutManager extends DoublePageLayoutManager {
    /**
     * Set when a pinch begins and cleared on the next onDown.
     */
    protected boolean wasZooming;
    /**
     * True while an accepted pinch is running, or after onUp while the zoomer animation has not
     * finished; it blocks snapping and lets readCurrPageXYFromScroller skip clamping.
     */
    private boolean isZooming;
    /**
     * One-shot request set at the end of a pinch or touch so that computeScroll recomputes
     * currentPageIndex from the zoomed scroll position, then clears it.
     */
    private boolean requestReadingCurrentPage;
    /**
     * Left edge of the current spread in pixels, relative to its viewport origin; negative once
     * the zoomed spread is panned past the left screen edge.
     */
    protected int currentDoublePageViewportOffsetX;
    /**
     * Top of the current spread relative to its viewport origin, with the same sign rule as the X
     * offset.
     */
    protected int currentDoublePageViewportOffsetY;
    /**
     * Zoom of the current spread only; setNewCurrentPage resets it to the default zoom whenever
     * another spread becomes current.
     */
    protected float currentDoublePageZoomScale;
    /**
     * Whether the document scroll rests exactly on the viewport of the spread under it;
     * computeScroll refreshes it and onDoubleTap does nothing while it is false.
     */
    protected boolean viewportSettled;
    @NonNull
    protected OverScroller documentScroller;
    @NonNull
    protected Scroller pageScroller;
    /**
     * Document scroll position captured at each onDown.
     */
    protected int onDownX;
    protected int onDownY;
    @NonNull
    private final Zoomer zoomer;
    protected final float NON_ZOOMED_SCALE = 1.0f;
    /**
     * PDF coordinates of the pinch focus captured at scale begin; onScale measures how far the
     * same screen focus has drifted from it.
     */
    private final PointF scaleFocusPdfPoint = new PointF();
    /**
     * Scratch objects reused by the scale callbacks so that no point or matrix is allocated per
     * event.
     */
    private final PointF mTempPoint = new PointF();
    private final Matrix mTempMatrix = new Matrix();
    /**
     * May hold either page of the spread; getCurrentPageBasedOnCurrentScroll picks the one
     * covering the screen centre when zoomed.
     */
    protected int currentPageIndex = 0;

    public PaginatedDoublePageLayoutManager(@NonNull DocumentView view, @IntRange(from = 0) int screenWidth, @IntRange(from = 0) int screenHeight, float defaultZoomScale, float minZoomScale, float maxZoomScale, @IntRange(from = 0) int pageGapWidthPx, boolean firstPageSingle, boolean rightToLeft, boolean doublePageEnabled, @NonNull PageIndexConverter pageIndexConverter) {
        super(view, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageGapWidthPx, firstPageSingle, rightToLeft, doublePageEnabled, pageIndexConverter);
        this.currentDoublePageZoomScale = defaultZoomScale;
        this.viewportSettled = true;
        this.isZooming = false;
        this.requestReadingCurrentPage = false;
        Context context = view.getContext();
        this.documentScroller = new OverScroller(context);
        this.pageScroller = new Scroller(context);
        this.zoomer = new Zoomer(view, this);
        // Initial offsets are computed for page 0 at the default zoom, the same way getPageX and
        // getPageY place a page that is not displayed.
        DoublePageLayoutManager.PagePosition pagePosition = getAdapterPagePosition(getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(this.currentPageIndex)));
        switch (pagePosition) {
            case LEFT:
                // A spread that starts in the left position is centred together with the gap.
                // Example: screen 1080, spread 1000 wide at zoom 1, gap 20 gives (1080 − 1000 −
                // 20) / 2 = 30; the result never goes below 0.
                this.currentDoublePageViewportOffsetX = (int) Math.max(((screenWidth - (getDoublePageWidthUnscaled(this.currentPageIndex) * defaultZoomScale)) - pageGapWidthPx) / 2.0f, 0.0f);
                break;
            default:
                // Any other position is centred as a lone page.
                this.currentDoublePageViewportOffsetX = Math.max((screenWidth - getPageWidth(this.currentPageIndex)) / 2, 0);
                break;
        }
        int currentPageHeight = (int) (getDoublePageHeightUnscaled(this.currentPageIndex) * defaultZoomScale);
        // A page shorter than the spread is pushed down by half the difference. Example: screen
        // 1000, spread 800, page 600 gives (1000 − 800) / 2 + (800 − 600) / 2 = 200.
        int pageOffsetInDoublePage = (currentPageHeight - getPageHeight(this.currentPageIndex)) / 2;
        this.currentDoublePageViewportOffsetY = Math.max(0, (screenHeight - currentPageHeight) / 2) + pageOffsetInDoublePage;
    }

    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        // Returns document coordinates: an offset inside the spread's viewport plus the viewport
        // origin of the page's adapter index.
        int adapterIndex = this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        boolean hasSpecialZoomScaleForVirtualSheet = isPageCurrentlyDisplayed(pageIndex);
        int pageXOffset = 0;
        DoublePageLayoutManager.PagePosition pagePosition = getAdapterPagePosition(adapterIndex);
        switch (pagePosition) {
            case LEFT:
                // The current spread uses the live offset, which follows panning and zoom; any
                // other left page is centred at the default zoom.
                pageXOffset = hasSpecialZoomScaleForVirtualSheet ? this.currentDoublePageViewportOffsetX : (int) Math.max(((this.screenWidth - (getDoublePageWidthUnscaled(pageIndex) * this.defaultZoomScale)) - this.pageGapWidthPx) / 2.0f, 0.0f);
                break;
            case RIGHT:
                // The right page is placed after the left page of the same spread plus the gap.
                int leftAdapterIndex = adapterIndex - 1;
                int leftPageIndex = this.pageIndexConverter.getPageIndexFromAdapterIndex(leftAdapterIndex);
                // getPageX returns document coordinates, so the left page's viewport origin is
                // taken off here and this page's own origin is added back at the end.
                int leftPageX = getPageX(leftPageIndex) - getViewportX(leftAdapterIndex);
                pageXOffset = leftPageX + getPageWidth(leftPageIndex) + this.pageGapWidthPx;
                break;
            default:
                // Pages in neither the left nor the right position are centred alone, or take the
                // live offset when displayed.
                pageXOffset = hasSpecialZoomScaleForVirtualSheet ? this.currentDoublePageViewportOffsetX : Math.max((this.screenWidth - getPageWidth(pageIndex)) / 2, 0);
                break;
        }
        return pageXOffset + getViewportX(adapterIndex);
    }

    @Override
    public int getPageY(@IntRange(from = 0) int pageIndex) {
        // Uses the current scale and the live offset for displayed pages, and the default scale
        // with vertical centring for the rest; in both cases a shorter page is centred inside the
        // spread height.
        int adapterIndex = this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        boolean hasSpecialZoomScaleForVirtualSheet = isPageCurrentlyDisplayed(pageIndex);
        int currentPageHeight = (int) (getDoublePageHeightUnscaled(pageIndex) * (hasSpecialZoomScaleForVirtualSheet ? this.currentDoublePageZoomScale : this.defaultZoomScale));
        int pageOffsetInDoublePage = (currentPageHeight - getPageHeight(pageIndex)) / 2;
        return (pageOffsetInDoublePage + (!hasSpecialZoomScaleForVirtualSheet ? Math.max(0, (this.screenHeight - currentPageHeight) / 2) : this.currentDoublePageViewportOffsetY)) + getViewportY(adapterIndex);
    }

    @Override
    public int getPageWidth(@IntRange(from = 0) int pageIndex) {
        return (int) (pageSizes.get(pageIndex).width * (isPageCurrentlyDisplayed(pageIndex) ? this.currentDoublePageZoomScale : this.defaultZoomScale));
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) int pageIndex) {
        return (int) (pageSizes.get(pageIndex).height * (isPageCurrentlyDisplayed(pageIndex) ? this.currentDoublePageZoomScale : this.defaultZoomScale));
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        return isPageCurrentlyDisplayed(pageIndex) ? this.currentDoublePageZoomScale : this.defaultZoomScale;
    }

    @Override
    public void measureChild(@NonNull PageLayout pageLayout, int widspec, int heightSpec) {
        int pageIndex = pageLayout.getState().getPageIndex();
        int pageWidth = getPageWidth(pageIndex);
        int pageHeight = getPageHeight(pageIndex);
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, widspec), View.MeasureSpec.makeMeasureSpec(pageHeight, heightSpec));
    }

    @Override
    public void layoutChild(@NonNull PageLayout pageLayout) {
        int pageIndex = pageLayout.getState().getPageIndex();
        int left = getPageX(pageIndex);
        int top = getPageY(pageIndex);
        pageLayout.layout(left, top, getPageWidth(pageIndex) + left, getPageHeight(pageIndex) + top);
    }

    @Override
    public int getCurrentPageIndex() {
        return this.currentPageIndex;
    }

    /**
     * True for the current page and its sibling; a sibling of −1, which callers treat as no
     * sibling, never matches a valid index.
     */
    private boolean isPageCurrentlyDisplayed(@IntRange(from = 0) int pageIndex) {
        return pageIndex == this.currentPageIndex || pageIndex == getSiblingPageIndex(this.currentPageIndex);
    }

    /**
     * Together with getMaxPageOffsetY this bounds the vertical offset. Example: screen 1000,
     * spread 800 at zoom 2 (1600) gives min −600 and max 0; at zoom 1 (800) it gives min 0 and max
     * 200, so a spread that fits may sit anywhere on screen.
     */
    public int getMinPageOffsetY() {
        return (int) Math.min(this.screenHeight - (getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale), 0.0f);
    }

    public int getMaxPageOffsetY() {
        return (int) Math.max(this.screenHeight - (getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale), 0.0f);
    }

    /**
     * As for Y, but a spread of two pages also counts the gap into its width.
     */
    public int getMinPageOffsetX() {
        return (int) Math.min((this.screenWidth - (getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale)) - (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx), 0.0f);
    }

    public int getMaxPageOffsetX() {
        return (int) Math.max((this.screenWidth - (getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale)) - (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx), 0.0f);
    }

    /**
     * The bounds run from min(offset, 0) to the larger of the zoomed spread size and the screen
     * size. pagePosition receives a page index.
     */
    private void clampScreenRectToPage(@NonNull RectF rect, @IntRange(from = 0) int pagePosition) {
        int left = Math.min(this.currentDoublePageViewportOffsetX, 0);
        int top = Math.min(this.currentDoublePageViewportOffsetY, 0);
        int right = (int) Math.max(getDoublePageWidthUnscaled(pagePosition) * this.currentDoublePageZoomScale, this.screenWidth);
        int bottom = (int) Math.max(getDoublePageHeightUnscaled(pagePosition) * this.currentDoublePageZoomScale, this.screenHeight);
        DrawingUtils.clampScreenRectToRect(rect, new RectF(left, top, right, bottom));
    }

    public void setNewCurrentPage(@IntRange(from = 0) int pageIndex) {
        // The new spread's offsets must be computed before currentPageIndex changes: at that point
        // getPageX and getPageY still treat the new page as not displayed and return its centred
        // default position.
        boolean changedPage = !isPageCurrentlyDisplayed(pageIndex);
        if (changedPage) {
            this.currentDoublePageZoomScale = this.defaultZoomScale;
            int adapterIndex = this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
            int leftAdapterIndex = getLeftAdapterIndex(adapterIndex);
            int leftPageIndex = this.pageIndexConverter.getPageIndexFromAdapterIndex(leftAdapterIndex);
            // The vertical offset is taken from the taller page of the spread.
            int tallerPageIndex = getTallerPageIndex(pageIndex);
            this.currentDoublePageViewportOffsetX = getPageX(leftPageIndex) - getViewportX(leftAdapterIndex);
            this.currentDoublePageViewportOffsetY = getPageY(tallerPageIndex) - getViewportY(this.pageIndexConverter.getAdapterIndexFromPageIndex(tallerPageIndex));
        }
        int previousPageIndex = this.currentPageIndex;
        this.currentPageIndex = pageIndex;
        // The old spread's pages are no longer displayed once currentPageIndex changes, so they
        // are measured and laid out again at the default scale.
        if (changedPage) {
            // Re-layout the previously displayed spread with its reset zoom scale.
            PageLayout currentPageLayout = this.dv.getChildWithPageIndex(previousPageIndex);
            if (currentPageLayout != null) {
                measureChild(currentPageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(currentPageLayout);
            }
            PageLayout currentPageLayout2 = this.dv.getChildWithPageIndex(getSiblingPageIndex(previousPageIndex));
            if (currentPageLayout2 != null) {
                measureChild(currentPageLayout2, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(currentPageLayout2);
            }
        }
    }

    // When the spread is zoomed in, picks the page of the spread that covers the screen center.
    private int getCurrentPageBasedOnCurrentScroll() {
        int candidatePageIndex = getLeftPageIndex(this.currentPageIndex);
        int sibling = getSiblingPageIndex(candidatePageIndex);
        // A page without a sibling is always the current page.
        if (sibling == -1) {
            return candidatePageIndex;
        }
        // The 0.01 tolerance keeps float noise at the default zoom from counting as zoomed; when
        // not zoomed the left page is always chosen.
        if (this.currentDoublePageZoomScale > getDefaultZoomScale() + 0.01f) {
            if (this.currentDoublePageViewportOffsetX > 0) {
                // With a positive offset the left page's right edge sits at offset + width.
                // Example: screen 1080 (centre 540), offset 100, width 500 gives 600 > 540, so the
                // left page is chosen.
                if (getPageWidth(candidatePageIndex) + this.currentDoublePageViewportOffsetX > this.screenWidth / 2) {
                    return candidatePageIndex;
                }
            } else if (getPageWidth(candidatePageIndex) > (-this.currentDoublePageViewportOffsetX) + (this.screenWidth / 2)) {
                return candidatePageIndex;
            }
            return sibling;
        }
        return candidatePageIndex;
    }

    @Override
    public boolean onDown() {
        // Stops any document fling and records the scroll position at which the touch started;
        // returning true claims the gesture.
        this.wasZooming = false;
        this.isTouching = true;
        this.documentScroller.forceFinished(true);
        this.onDownX = this.dv.getScrollX();
        this.onDownY = this.dv.getScrollY();
        return true;
    }

    @Override
    public boolean onScaleBegin(float scaleFactor, float focusX, float focusY) {
        this.wasZooming = true;
        // A pinch is accepted only when the document scroll rests exactly on the current spread's
        // viewport, and the return value reports that.
        this.isZooming = isViewportSettled(getLeftAdapterIndex(this.pageIndexConverter.getAdapterIndexFromPageIndex(this.currentPageIndex)), false);
        this.scaleFocusPdfPoint.set(focusX, focusY);
        this.dv.getPdfToDocumentViewTransformation(this.currentPageIndex, this.mTempMatrix);
        // The focus is stored in PDF coordinates so that later scale events can keep the same
        // document point under the fingers.
        TransformationUtils.convertViewPointToPdfPoint(this.scaleFocusPdfPoint, this.mTempMatrix);
        return this.isZooming;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        float newZoomScale = MathUtils.clamp(this.currentDoublePageZoomScale * scaleFactor, this.minZoomScale, this.maxZoomScale);
        // Returns early when the clamped scale is unchanged, for example when the pinch is already
        // at the minimum or maximum, so nothing is laid out again.
        if (newZoomScale == this.currentDoublePageZoomScale) {
            return true;
        }
        this.currentDoublePageZoomScale = newZoomScale;
        this.mTempPoint.set(focusX, focusY);
        this.dv.getPdfToDocumentViewTransformation(this.currentPageIndex, this.mTempMatrix);
        // The transformation is read after the scale changed but before the offsets move, so this
        // gives the PDF point now under the focus; its distance from the stored point, converted
        // to view pixels, is the pan that restores it.
        TransformationUtils.convertViewPointToPdfPoint(this.mTempPoint, this.mTempMatrix);
        int dx = (int) TransformationUtils.transformSize(this.mTempPoint.x - this.scaleFocusPdfPoint.x, this.mTempMatrix);
        // PDF y runs opposite to view y, which is why the vertical difference is negated.
        int dy = (int) (-TransformationUtils.transformSize(this.mTempPoint.y - this.scaleFocusPdfPoint.y, this.mTempMatrix));
        PageLayout currentPageLayout = this.dv.getChildWithPageIndex(this.currentPageIndex);
        if (currentPageLayout != null) {
            measureChild(currentPageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(currentPageLayout);
            ViewCompat.postInvalidateOnAnimation(this.dv);
        }
        PageLayout currentPageLayout2 = this.dv.getChildWithPageIndex(getSiblingPageIndex(this.currentPageIndex));
        if (currentPageLayout2 != null) {
            measureChild(currentPageLayout2, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(currentPageLayout2);
            ViewCompat.postInvalidateOnAnimation(this.dv);
        }
        // Zero duration: the next computeScroll applies the whole pan in one step through
        // readCurrPageXYFromScroller.
        this.pageScroller.startScroll(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY, dx, dy, 0);
        return true;
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        this.isZooming = false;
        // The current page is read again once scrolling settles, and the snap then corrects the
        // zoom and offsets.
        this.requestReadingCurrentPage = true;
        postSnapToPage();
    }

    @Override
    public void onUp(boolean triggerSnapEvenIfAnimationActive) {
        if (triggerSnapEvenIfAnimationActive) {
            // isZooming stays true while the zoomer animation still runs, so snapping and offset
            // clamping wait for it.
            this.isZooming = !this.zoomer.isFinished();
            this.isTouching = false;
            this.requestReadingCurrentPage = true;
            postSnapToPage();
        }
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        if (!this.viewportSettled) {
            return false;
        }
        this.isTouching = false;
        int adjacentSheetPageIndex = getSiblingPageIndex(this.currentPageIndex);
        // At the default zoom the tap first tries to zoom into a text block on the tapped page and
        // then on its sibling; if both fail it falls through to the regular zoom-in.
        if (this.currentDoublePageZoomScale == this.defaultZoomScale) {
            if (zoomToTextBlock(this.currentPageIndex, x, y)) {
                return true;
            }
            if (adjacentSheetPageIndex != -1 && zoomToTextBlock(adjacentSheetPageIndex, x, y)) {
                return true;
            }
        }
        if (this.currentDoublePageZoomScale != this.defaultZoomScale) {
            float currentPageWidth = getDoublePageWidthUnscaled(this.currentPageIndex) + (!isPageSingle(this.currentPageIndex) ? this.pageGapWidthPx : 0);
            float currentPageHeight = getDoublePageHeightUnscaled(this.currentPageIndex);
            int currentViewportX = this.currentDoublePageViewportOffsetX;
            int currentViewportY = this.currentDoublePageViewportOffsetY;
            float currentPageX = (this.screenWidth - currentPageWidth) / 2.0f;
            float currentPageY = (this.screenHeight - currentPageHeight) / 2.0f;
            // Zoom out to the default: the pivot comes from the spread's centred unscaled extent
            // and its current zoomed extent on each axis.
            int x2 = Zoomer.calculateZoomOutPivot((int) currentPageX, (int) (currentPageX + currentPageWidth), currentViewportX, (int) (currentViewportX + (currentPageWidth * this.currentDoublePageZoomScale)));
            int y2 = Zoomer.calculateZoomOutPivot((int) currentPageY, (int) (currentPageY + currentPageHeight), currentViewportY, (int) (currentViewportY + (currentPageHeight * this.currentDoublePageZoomScale)));
            // When the unscaled spread is taller than the screen, the tap's y is used as the
            // vertical pivot.
            if (currentPageHeight > this.screenHeight) {
                y2 = y;
            }
            this.zoomer.performZoom(x2, y2, this.currentDoublePageZoomScale, this.defaultZoomScale, 200L);
        } else {
            float regularZoom = this.currentDoublePageZoomScale * 2.5f;
            int currentViewportX2 = this.currentDoublePageViewportOffsetX;
            // Zooming about pivot p by a factor r moves the spread edge at offset to p − r(p −
            // offset), which is at or past the screen edge once p ≥ offset·r/(r − 1).
            float zoomRatio = regularZoom / (regularZoom - 1.0f);
            // Example: r 2.5 and offset 30 give a minimum of 50, so taps on a 1080-wide screen are
            // clamped to 50..1030; if the bounds cross, the screen centre is used instead.
            int minDoubleTapX = (int) (currentViewportX2 * zoomRatio);
            int maxDoubleTapX = this.screenWidth - minDoubleTapX;
            int newZoomPivotX;
            if (minDoubleTapX >= maxDoubleTapX) {
                newZoomPivotX = this.screenWidth / 2;
            } else {
                newZoomPivotX = MathUtils.clamp(x, minDoubleTapX, maxDoubleTapX);
            }
            int minDoubleTapY = (int) (this.currentDoublePageViewportOffsetY * zoomRatio);
            int maxDoubleTapY = this.screenHeight - minDoubleTapY;
            int newZoomPivotY;
            if (minDoubleTapY >= maxDoubleTapY) {
                newZoomPivotY = this.screenHeight / 2;
            } else {
                newZoomPivotY = MathUtils.clamp(y, minDoubleTapY, maxDoubleTapY);
            }
            this.zoomer.performZoom(newZoomPivotX, newZoomPivotY, this.currentDoublePageZoomScale, regularZoom, 200L);
        }
        return true;
    }

    @Override
    public void scrollBy(int dx, int dy, int duration) {
        // Animates the in-spread offsets through pageScroller; computeScroll applies them on the
        // frames that the invalidation schedules.
        this.pageScroller.startScroll(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY, (this.screenWidth / 2) + (-dx), (this.screenHeight / 2) + (-dy), duration);
        ViewCompat.postInvalidateOnAnimation(this.dv);
    }

    @Override
    public void scrollTo(@NonNull RectF regionPage, @IntRange(from = 0) int pageIndex, long duration, boolean forceZoom) {
        RectF regionView = new RectF(regionPage);
        // The region is converted to page-layout pixels so that it can be compared with the
        // visible part of the page.
        TransformationUtils.convertPdfRectToViewRect(regionView, getPdfToPageLayoutTransformation(pageIndex, null));
        RectF visibleRect = getVisiblePageRect(pageIndex);
        // Zooms only when forced, when the page is outside the current spread, or when the region
        // is not fully visible.
        if (forceZoom || !isPageCurrentlyDisplayed(pageIndex) || !visibleRect.contains(regionView)) {
            float adjustedWidthRatio = visibleRect.width() / regionView.width();
            float adjustedHeightRatio = visibleRect.height() / regionView.height();
            float initialZoomScale = getZoomScale(pageIndex);
            // The scale never rises above the current one and shrinks until the region fits.
            // Example: visible 1000×800, region 2000×400, scale 2 gives min(2, 1, 4) = 1, then
            // clamped to at least the larger of the minimum and default zoom.
            float zoomScale = Math.min(initialZoomScale, Math.min(adjustedWidthRatio * initialZoomScale, adjustedHeightRatio * initialZoomScale));
            float scale = MathUtils.clamp(zoomScale, Math.max(getMinZoomScale(), getDefaultZoomScale()), getMaxZoomScale());
            zoomTo((int) regionPage.centerX(), (int) regionPage.centerY(), pageIndex, scale, duration, 100L);
        }
    }

    @Override
    public void setPage(@IntRange(from = 0) int pageIndex) {
        // The change is animated only when the target is at most four pages away; longer jumps
        // happen at once.
        setPage(pageIndex, Math.abs(pageIndex - this.currentPageIndex) <= 4);
    }

    @Override
    public void setViewState(@NonNull final LayoutManager.ViewState state) {
        this.pendingViewStateForRestore = state;
        // Jumps without animation; the zoom is restored only after the scroll has happened.
        setPage(state.currentPageIndex, false);
        postOnScroll(new Runnable() {
            @Override
            public final void run() {
                PaginatedDoublePageLayoutManager.this.restoreViewState(state);
            }
        });
    }

    private void restoreViewState(LayoutManager.ViewState state) {
        // Only a saved zoom different from the default needs a zoom step.
        if (state.currentZoom != this.defaultZoomScale) {
            PointF targetCenter = DrawingUtils.getRectCenter(state.visiblePdfRect);
            TransformationUtils.convertPdfPointToViewPoint(targetCenter, getPdfToPageLayoutTransformation(state.currentPageIndex, null));
            // Builds a rect of screen size divided by the saved zoom around the saved centre.
            // Example: a 1080×1920 screen at zoom 2 gives a 540×960 rect, which is snapped into
            // the spread and zoomed to with no animation.
            int viewWidth = (int) (this.screenWidth / state.currentZoom);
            int viewHeight = (int) (this.screenHeight / state.currentZoom);
            RectF newScreenRect = new RectF(targetCenter.x - (viewWidth / 2), targetCenter.y - (viewHeight / 2), targetCenter.x + (viewWidth / 2), targetCenter.y + (viewHeight / 2));
            zoomToScreenRect(snapRectToPage(newScreenRect), 0L);
        }
        // The view is notified only if no newer state replaced this one in the meantime.
        if (this.pendingViewStateForRestore == state) {
            this.pendingViewStateForRestore = null;
            this.dv.onViewStateRestored(state);
        }
    }

    @Override
    public void smartZoom(@NonNull RectF regionPage, @IntRange(from = 0) int pageIndex, long duration) {
        int adapterIndex = this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        boolean rightPage = getAdapterPagePosition(adapterIndex) == DoublePageLayoutManager.PagePosition.RIGHT;
        // The page's position inside the viewport; a right page also subtracts the gap.
        int pageX = (getPageX(pageIndex) - getViewportX(adapterIndex)) - (rightPage ? this.pageGapWidthPx : 0);
        int pageY = getPageY(pageIndex) - getViewportY(adapterIndex);
        int x = Zoomer.calculateZoomOutPivot((int) regionPage.left + pageX, (int) regionPage.right + pageX, 0, this.screenWidth);
        int y = Zoomer.calculateZoomOutPivot((int) regionPage.top + pageY, (int) regionPage.bottom + pageY, 0, this.screenHeight);
        // Makes the region's width fill the screen. Example: screen 1080, scale 1, region 360 wide
        // gives a new scale of 3.
        float newScale = (this.screenWidth * this.currentDoublePageZoomScale) / regionPage.width();
        // For a right page the pivot is moved by the gap measured at the new scale.
        float gapOffset = rightPage ? this.pageGapWidthPx / newScale : 0.0f;
        this.zoomer.performZoom(x + gapOffset, y, this.currentDoublePageZoomScale, newScale, duration);
    }

    @Override
    @NonNull
    public RectF snapRectToPage(@NonNull RectF rect) {
        // Moves the rect without resizing it so that it lies over the zoomed spread.
        RectF result = new RectF(rect);
        int currentPageIndex = getCurrentPageIndex();
        int currentHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * this.currentDoublePageZoomScale);
        int currentWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * this.currentDoublePageZoomScale);
        // An axis where the spread is smaller than the rect is centred, for example a spread 800
        // high, a rect 1000 high and top 30 end with top −100. Otherwise the rect is pulled back
        // from any overhang: spread 1600, rect 1000..1960 becomes 640..1600, and a top of −50
        // moves to 0.
        float verticalDelta = currentHeight < rect.height() ? -(result.top + ((int) (rect.height() - currentHeight) / 2)) : -Math.min(result.top, Math.max(rect.bottom - currentHeight, 0.0f));
        float horizontalDelta = currentWidth < rect.width() ? -(result.left + ((int) (rect.width() - currentWidth) / 2)) : -Math.min(result.left, Math.max(rect.right - currentWidth, 0.0f));
        result.top += verticalDelta;
        result.bottom += verticalDelta;
        result.left += horizontalDelta;
        result.right += horizontalDelta;
        return result;
    }

    public boolean isPageSettled(boolean allowAnimations) {
        return isPageSettled(allowAnimations, true);
    }

    private boolean isPageSettled(boolean allowAnimations, boolean allowAnimationOnZeroDuration) {
        int bottomPageOffset;
        int rightPageOffset;
        int leftPageOffset = this.currentDoublePageViewportOffsetX;
        int topPageOffset = this.currentDoublePageViewportOffsetY;
        // The spread width includes the gap unless the page stands alone.
        int currentDoublePageWidth = (int) (getDoublePageWidthUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale) + (isPageSingle(this.currentPageIndex) ? 0 : this.pageGapWidthPx);
        int currentDoublePageHeight = (int) (getDoublePageHeightUnscaled(this.currentPageIndex) * this.currentDoublePageZoomScale);
        // A spread that fits on screen is centered, otherwise the current offset is kept.
        if (currentDoublePageWidth <= this.screenWidth) {
            rightPageOffset = (this.screenWidth - currentDoublePageWidth) / 2;
        } else {
            rightPageOffset = leftPageOffset;
        }
        if (currentDoublePageHeight <= this.screenHeight) {
            bottomPageOffset = (this.screenHeight - currentDoublePageHeight) / 2;
        } else {
            bottomPageOffset = topPageOffset;
        }
        // A scale more than 0.01 below the default counts as zoomed out too far; with animations
        // allowed, the centre double tap zooms back to the default because the scale is not the
        // default.
        if (this.currentDoublePageZoomScale + 0.01f < this.defaultZoomScale) {
            if (allowAnimations) {
                onDoubleTap(this.screenWidth / 2, this.screenHeight / 2);
            }
            return false;
        } else if (this.currentDoublePageViewportOffsetX == rightPageOffset && this.currentDoublePageViewportOffsetY == bottomPageOffset) {
            return true;
        } else {
            if (allowAnimations) {
                // The last flag chooses between a 200 ms animation and an immediate jump.
                this.pageScroller.startScroll(this.currentDoublePageViewportOffsetX, this.currentDoublePageViewportOffsetY, rightPageOffset - this.currentDoublePageViewportOffsetX, bottomPageOffset - this.currentDoublePageViewportOffsetY, allowAnimationOnZeroDuration ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.dv);
            }
            return false;
        }
    }

    private boolean isViewportSettled(@IntRange(from = 0) int adapterIndex, boolean allowAnimations) {
        return isViewportSettled(adapterIndex, allowAnimations, true);
    }

    private boolean isViewportSettled(@IntRange(from = 0) int adapterIndex, boolean allowAnimations, boolean allowAnimationOnZeroDuration) {
        // Compares the document scroll with the viewport origin of the given adapter index and, if
        // allowed, animates the scroll there.
        int stepX = getViewportX(adapterIndex) - this.dv.getScrollX();
        int stepY = getViewportY(adapterIndex) - this.dv.getScrollY();
        boolean viewportSettled = stepX == 0 && stepY == 0;
        if (viewportSettled) {
            return true;
        }
        if (allowAnimations) {
            this.documentScroller.startScroll(this.dv.getScrollX(), this.dv.getScrollY(), stepX, stepY, allowAnimationOnZeroDuration ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.dv);
        }
        return false;
    }

    @Override
    public boolean computeScroll() {
        // While a finger is down, the current page follows the scroll unless a pinch is running
        // without a pending read request.
        if ((!this.isZooming || this.requestReadingCurrentPage) && this.isTouching) {
            this.requestReadingCurrentPage = false;
            this.currentPageIndex = getCurrentPageBasedOnCurrentScroll();
        }
        // The document scroll animation comes first; returning true keeps it going on later
        // frames.
        if (this.documentScroller.computeScrollOffset()) {
            // The scroll is clamped to 0..max on both axes, so an animation target outside the
            // content stops at the edge.
            int newScrollX = MathUtils.clamp(this.documentScroller.getCurrX(), 0, getMaxScrollX());
            int newScrollY = MathUtils.clamp(this.documentScroller.getCurrY(), 0, getMaxScrollY());
            this.dv.scrollTo(newScrollX, newScrollY);
            this.dv.notifyIfPageChanged(getPageIndex(newScrollX, newScrollY));
            return true;
        }
        int basicCurrentPage = getPageIndex(this.dv.getScrollX(), this.dv.getScrollY());
        int basicCurrentAdapterIndex = getLeftAdapterIndex(this.pageIndexConverter.getAdapterIndexFromPageIndex(basicCurrentPage));
        int elementAtPageOffset = getSiblingPageIndex(basicCurrentPage);
        boolean basicPreviousPage = this.currentPageIndex == basicCurrentPage;
        boolean basicPreviousPageDoublePage = this.currentPageIndex == elementAtPageOffset && elementAtPageOffset != -1;
        this.viewportSettled = isViewportSettled(basicCurrentAdapterIndex, false);
        // Once the scroll rests on a spread that does not hold the current page, that spread
        // becomes current and its zoom is reset.
        if (this.viewportSettled && !basicPreviousPage && !basicPreviousPageDoublePage) {
            setNewCurrentPage(basicCurrentPage);
            this.dv.notifyIfZoomed();
            ViewCompat.postInvalidateOnAnimation(this.dv);
            return false;
        }
        this.dv.notifyIfZoomed();
        // The in-spread offsets move only while the document scroll is settled, and both displayed
        // pages are laid out again with the new offsets.
        if (this.pageScroller.computeScrollOffset() && this.viewportSettled) {
            readCurrPageXYFromScroller();
            PageLayout currentPageLayout = this.dv.getChildWithPageIndex(this.currentPageIndex);
            if (currentPageLayout != null) {
                layoutChild(currentPageLayout);
            }
            PageLayout currentPageLayout2 = this.dv.getChildWithPageIndex(getSiblingPageIndex(this.currentPageIndex));
            if (currentPageLayout2 != null) {
                layoutChild(currentPageLayout2);
            }
            return true;
        }
        // After a pinch or touch ends, the page under the screen centre is read once when no zoom
        // is running.
        if (!this.isZooming && this.requestReadingCurrentPage) {
            this.requestReadingCurrentPage = false;
            this.currentPageIndex = getCurrentPageBasedOnCurrentScroll();
        }
        return false;
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void snapToPage(boolean allowAnimations) {
        // Calls computeScroll, which advances the scrollers as a side effect; the snap runs only
        // when neither a pinch nor a touch is active and either nothing is animating or the
        // offsets are not settled.
        if ((!computeScroll() || !isPageSettled(false)) && !this.isZooming && !this.isTouching) {
            // First the document scroll is brought to the viewport of the spread under it, then
            // the offsets inside the spread.
            this.viewportSettled = isViewportSettled(getLeftAdapterIndex(getAdapterIndex(this.dv.getScrollX(), this.dv.getScrollY())), true, allowAnimations);
            isPageSettled(!this.isZooming, allowAnimations);
        }
    }

    private void readCurrPageXYFromScroller() {
        int newCurrentX = this.pageScroller.getCurrX();
        int newCurrentY = this.pageScroller.getCurrY();
        // During a zoom the values are taken as they are, because the spread size and therefore
        // the valid range are changing.
        if (this.isZooming) {
            this.currentDoublePageViewportOffsetX = newCurrentX;
            this.currentDoublePageViewportOffsetY = newCurrentY;
            return;
        }
        // Otherwise the offsets are kept inside the ranges given by the min and max offset
        // getters.
        this.currentDoublePageViewportOffsetX = MathUtils.clamp(newCurrentX, getMinPageOffsetX(), getMaxPageOffsetX());
        this.currentDoublePageViewportOffsetY = MathUtils.clamp(newCurrentY, getMinPageOffsetY(), getMaxPageOffsetY());
    }

    @Override
    public void zoomBy(int x, int y, @IntRange(from = 0) int pageIndex, float factor, long animationDuration) {
        // The factor multiplies the current spread scale, so it is relative to the present zoom.
        zoomTo(x, y, pageIndex, this.currentDoublePageZoomScale * factor, animationDuration);
    }

    @Override
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        // The current page is switched first, so the zoom reset and new offsets are in place
        // before scrolling.
        setNewCurrentPage(pageIndex);
        int adapterIndex = getLeftAdapterIndex(this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex));
        if (!isViewportSettled(adapterIndex, false)) {
            // The animation starts from documentScroller's current position, not from the view's
            // scroll.
            int startX = this.documentScroller.getCurrX();
            int startY = this.documentScroller.getCurrY();
            int newX = MathUtils.clamp(getViewportX(adapterIndex), 0, getMaxScrollX());
            int newY = MathUtils.clamp(getViewportY(adapterIndex), 0, getMaxScrollY());
            this.documentScroller.startScroll(startX, startY, newX - startX, newY - startY, animated ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(this.dv);
            return;
        }
        // The viewport is already in place, so only the in-spread offsets are settled, with
        // animation.
        isPageSettled(true);
    }

    @Override
    public void zoomTo(@NonNull RectF pdfRect, @IntRange(from = 0) final int pageIndex, final long duration) {
        final long delay;
        int previousPageIndex = this.currentPageIndex;
        int previousElementAtPate = getSiblingPageIndex(previousPageIndex);
        // A page in the current spread is zoomed at once; otherwise the page is changed without
        // animation and the zoom is posted after 500 ms.
        if (previousPageIndex == pageIndex || pageIndex == previousElementAtPate) {
            delay = 0;
        } else {
            setPage(pageIndex, false);
            delay = 500;
        }
        final RectF pdfRect2 = pdfRect;
        this.dv.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PaginatedDoublePageLayoutManager.this.zoomToPdfRect(pdfRect2, pageIndex, duration);
            }
        }, delay);
    }

    private void zoomToPdfRect(RectF pdfRect, int pageIndex, long duration) {
        RectF viewRect = new RectF();
        // The PDF rect is converted to page-layout pixels before it is zoomed to.
        TransformationUtils.convertPdfRectToViewRect(pdfRect, viewRect, getPdfToPageLayoutTransformation(pageIndex, null));
        zoomToPageRect(viewRect, pageIndex, duration);
    }

    @Override
    public void zoomTo(final int pdfX, final int pdfY, @IntRange(from = 0) final int pageIndex, final float zoomScale, final long duration, long delay) {
        long delay2;
        // The caller's delay applies only when the page first has to be changed.
        if (!isPageCurrentlyDisplayed(pageIndex)) {
            setPage(pageIndex, false);
            delay2 = delay;
        } else {
            delay2 = 0;
        }
        this.dv.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PaginatedDoublePageLayoutManager.this.zoomToPdfPoint(pdfX, pdfY, pageIndex, zoomScale, duration);
            }
        }, delay2);
    }

    private void zoomToPdfPoint(int pdfX, int pdfY, int pageIndex, float zoomScale, long duration) {
        PointF newPos = new PointF(pdfX, pdfY);
        TransformationUtils.convertPdfPointToViewPoint(newPos, getPdfToPageLayoutTransformation(pageIndex, null));
        // The screen size divided by the relative factor gives the page area to show. Example:
        // target 3 at current 1.5 gives factor 2, so a 1080×1920 screen becomes a 540×960 rect
        // centred on the point.
        float factor = zoomScale / this.currentDoublePageZoomScale;
        int newScreenWidth = (int) (this.screenWidth / factor);
        int newScreenHeight = (int) (this.screenHeight / factor);
        RectF newScreenRect = new RectF(newPos.x - (newScreenWidth / 2), newPos.y - (newScreenHeight / 2), newPos.x + (newScreenWidth / 2), newPos.y + (newScreenHeight / 2));
        zoomToPageRect(newScreenRect, pageIndex, duration);
    }

    @Override
    public void zoomToPageRect(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long duration) {
        zoomToPageRectImpl(pageRect, pageIndex, duration, true);
    }

    @Override
    public void zoomToScreenRect(@NonNull RectF screenRect, long duration) {
        // Screen rects come already placed (restoreViewState snaps them first), so they are not
        // clamped to the spread.
        zoomToPageRectImpl(screenRect, this.currentPageIndex, duration, false);
    }

    private void zoomToPageRectImpl(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean clampToPage) {
        int adapterIndex = this.pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        RectF screenRect = new RectF(0.0f, 0.0f, this.screenWidth, this.screenHeight);
        // Move the rect from page coordinates into the current viewport.
        int pageOffsetX = getPageX(pageIndex) - getViewportX(adapterIndex);
        int pageOffsetY = getPageY(pageIndex) - getViewportY(adapterIndex);
        rect.left += pageOffsetX;
        rect.right += pageOffsetX;
        rect.top += pageOffsetY;
        rect.bottom += pageOffsetY;
        if (clampToPage) {
            // Only page rects are clamped to the spread bounds before zooming.
            clampScreenRectToPage(rect, pageIndex);
        }
        this.zoomer.performZoom(screenRect, rect, this.currentDoublePageZoomScale, duration);
    }

    @Override
    public boolean isZooming() {
        return this.isZooming;
    }

    private boolean zoomToTextBlock(int pageIndex, int x, int y) {
        PageLayout pageLayout = this.dv.getChildWithPageIndex(pageIndex);
        if (pageLayout == null) {
            return false;
        }
        // The tap is screen-relative: adding the document scroll and subtracting the page position
        // gives page-local pixels.
        RectF zoomRect = pageLayout.getPageTextBlock(this.dv.getScrollX() + x - getPageX(pageIndex), this.dv.getScrollY() + y - getPageY(pageIndex));
        // A missing page layout or text block returns false so that onDoubleTap can try the
        // sibling page or the regular zoom.
        if (zoomRect == null) {
            return false;
        }
        smartZoom(zoomRect, pageIndex, 200L);
        return true;
    }
}

package com.pspdfkit.internal.views.document.manager.single_page;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page layout: pages are laid out one at a time with no sibling page beside them, and each
 * page size is precomputed once, at construction, relative to the screen.
 */
public abstract class SinglePageLayoutManager extends LayoutManager {

    /** Sizes of PDF pages. */
    protected List<Size> pageSizes;

    /** Whether content is fit to screen. */
    protected boolean fitToScreen;

    /**
     * Creates a new instance of a layout manager. A layout manager handles measuring of child
     * {@link PageLayout}s and scrolling of the content.
     *
     * @param dv the document view hosting the PageLayouts.
     * @param screenWidth the width of the PageView hosting the document view.
     * @param screenHeight the height of the PageView hosting the document view.
     * @param zoomScale the initial zoom scale.
     * @param minZoomScale the minimum allowed zoom scale.
     * @param maxZoomScale the maximum allowed zoom scale.
     * @param pageSpacing the spacing between pages.
     * @param fitToScreen If document should be fit to the screen after loading or not. In case the
     *     value is <code>false</code> document will be fit horizontally after loading.
     * @param document the document displayed in the layout manager.
     */
    public SinglePageLayoutManager(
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
                document);
        this.fitToScreen = fitToScreen;
        // Must run after fitToScreen is assigned and after the super call, because it reads
        // fitToScreen, document and the screen size.
        initPageSizes();
    }

    private void initPageSizes() {
        int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            final Size docSize = document.getPageSize(i);
            final float w = docSize.width;
            final float h = docSize.height;
            final float scale;

            if (this.fitToScreen) {
                // Fits the whole page on screen. For example, a 600x800 page on a 1200x1000 screen
                // gives min(2, 1.25) = 1.25, so the page becomes 750x1000.
                scale = Math.min(screenWidth / w, screenHeight / h);
            } else {
                // Fits the width only, so the height may exceed the screen. The same 600x800 page
                // becomes 1200x1600.
                scale = screenWidth / w;
            }

            pageSizes.add(new Size(w * scale, h * scale));
        }
    }

    @Override
    public int getSiblingPageIndex(@IntRange(from = -1) int index) {
        // A single-page layout never pairs pages, so there is no sibling.
        return -1;
    }
}

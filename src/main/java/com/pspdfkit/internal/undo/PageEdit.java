package com.pspdfkit.internal.undo;

import androidx.annotation.IntRange;

/**
 * Edit that applies to a single page.
 */
public abstract class PageEdit implements Edit {

    /**
     * Zero-based index of the changed page. It cannot change after construction.
     */
    public final
    @IntRange(from = 0)
    int pageIndex;

    /**
     * @param pageIndex Index of the changed page.
     */
    public PageEdit(@IntRange(from = 0) int pageIndex) {
        this.pageIndex = pageIndex;
    }
}

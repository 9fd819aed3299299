/*
 * Converts between page and adapter indices for right-to-left double-page layouts by swapping the
 * two pages inside each spread, so spreads keep their order while the pages within them flip. The
 * same swap serves both directions. A page without a partner, such as a leading single cover or a
 * trailing odd page, maps to itself.
 */
package com.pspdfkit.internal.document;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class RtlVerticalDoublePageIndexConverter implements PageIndexConverter {
    public static final int $stable = 0;
    private final boolean isFirstPageAlwaysSingle;
    private final int pageCount;

    public RtlVerticalDoublePageIndexConverter(int pageCount, boolean isFirstPageAlwaysSingle) {
        this.pageCount = pageCount;
        this.isFirstPageAlwaysSingle = isFirstPageAlwaysSingle;
    }

    private final int invert(int position) {
        // A leading single page has no partner and stays put.
        if (position == 0 && this.isFirstPageAlwaysSingle) {
            return 0;
        }
        int pageCount = this.pageCount;
        if (pageCount % 2 == 0) {
            // With pageCount 6 and a single first page, the pairs are (1,2) and (3,4), and index 5
            // stands alone, so 2 maps to 1, 3 maps to 4 and 5 stays 5.
            if (this.isFirstPageAlwaysSingle) {
                if (position == pageCount - 1) {
                    return position;
                }
                return position % 2 == 0 ? position - 1 : position + 1;
            }
            return position % 2 == 1 ? position - 1 : position + 1;
        }
        // With an odd count and a single first page, every page after 0 is paired; for pageCount 5
        // the pairs are (1,2) and (3,4).
        if (this.isFirstPageAlwaysSingle) {
            return position % 2 == 0 ? position - 1 : position + 1;
        }
        // With an odd count and no single first page, the pairs start at (0,1), and the last index
        // is left unpaired.
        if (position == pageCount - 1) {
            return position;
        }
        return position % 2 == 1 ? position - 1 : position + 1;
    }

    @Override // com.pspdfkit.internal.document.PageIndexConverter
    public int getAdapterIndexFromPageIndex(int pageIndex) {
        return invert(pageIndex);
    }

    @Override // com.pspdfkit.internal.document.PageIndexConverter
    public int getPageIndexFromAdapterIndex(int adapterIndex) {
        return invert(adapterIndex);
    }
}

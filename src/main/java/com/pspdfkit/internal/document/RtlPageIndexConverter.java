/*
 * Maps page indices to adapter positions and back for right-to-left single-page layouts by
 * mirroring each index across the document.
 */
package com.pspdfkit.internal.document;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class RtlPageIndexConverter implements PageIndexConverter {
    public static final int $stable = 0;
    private final int pageCount;

    public RtlPageIndexConverter(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * The mapping is its own inverse, so both directions share it; with pageCount 5, index 0 maps
     * to 4, 4 maps back to 0 and 2 stays 2.
     */
    private final int invert(int position) {
        return (this.pageCount - 1) - position;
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

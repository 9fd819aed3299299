// Stand-in for the PDF SDK's public API (com.pspdfkit.PSPDFKit): the PDF engine here is
// pdfbox-android, which is ready once PDFBoxResourceLoader.init(context) has run.
package com.pspdfkit;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

public final class PSPDFKit {
    private PSPDFKit() {}

    public static void ensureInitialized() {
        if (!PDFBoxResourceLoader.isReady()) throw new IllegalStateException("PDF engine is not initialized");
    }
}

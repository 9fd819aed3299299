package com.pspdfkit.internal.document;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

import interop.StaticBridge;

import nullability.NeverNull;

public final class PageIndexConverterFactory {
    static {
        // Reading Companion initializes PageIndexConverter when this class loads.
        PageIndexConverter.Companion companion = PageIndexConverter.Companion;
    }

    /**
     * Static entry point that passes its arguments unchanged to the companion's factory method.
     */
    @StaticBridge
    @NeverNull
    public static PageIndexConverter createPageIndexConverter(@NeverNull PdfDocument pdfDocument, @NeverNull PdfConfiguration pdfConfiguration, boolean isDoublePageMode) {
        return PageIndexConverter.Companion.createPageIndexConverterForDocument(pdfDocument, pdfConfiguration, isDoublePageMode);
    }
}

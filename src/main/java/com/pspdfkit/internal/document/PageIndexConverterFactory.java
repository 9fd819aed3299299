/*
 * Exposes a static entry point that builds a page index converter from a document, its
 * configuration and whether double-page mode is on.
 */
package com.pspdfkit.internal.document;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

import kotlin.jvm.JvmStatic;

import androidx.annotation.NonNull;

public final class PageIndexConverterFactory {
    static {
        PageIndexConverter.Companion companion = PageIndexConverter.Companion;
    }

    @JvmStatic
    @NonNull
    public static PageIndexConverter createPageIndexConverter(@NonNull PdfDocument pdfDocument, @NonNull PdfConfiguration pdfConfiguration, boolean isDoublePageMode) {
        // The choice of converter is left entirely to the converter interface's companion factory.
        return PageIndexConverter.Companion.createPageIndexConverterForDocument(pdfDocument, pdfConfiguration, isDoublePageMode);
    }
}

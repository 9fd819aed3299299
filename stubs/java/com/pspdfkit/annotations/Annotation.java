// Stand-in for the PDF SDK's public API (com.pspdfkit.annotations.Annotation): one annotation of a page,
// backed by a pdfbox-android PDAnnotation.
package com.pspdfkit.annotations;

import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Annotation {
    private final PDAnnotation annotation;
    private final int pageIndex;

    public Annotation(PDAnnotation annotation, int pageIndex) {
        this.annotation = annotation;
        this.pageIndex = pageIndex;
    }

    public AnnotationType getType() { return AnnotationType.fromSubtype(annotation.getSubtype()); }

    public int getPageIndex() { return pageIndex; }

    /** The pdfbox annotation this one stands for. */
    public PDAnnotation getPdfAnnotation() { return annotation; }
}

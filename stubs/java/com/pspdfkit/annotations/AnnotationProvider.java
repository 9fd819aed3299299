// Stand-in for the PDF SDK's public API (com.pspdfkit.annotations.AnnotationProvider): reads the
// annotations of a pdfbox-android document's pages.
package com.pspdfkit.annotations;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AnnotationProvider {
    private final PDDocument document;

    public AnnotationProvider(PDDocument document) { this.document = document; }

    /** Every annotation of the given types, in page order. */
    public List<Annotation> getAllAnnotationsOfType(EnumSet<AnnotationType> types) {
        List<Annotation> result = new ArrayList<>();
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            try {
                for (PDAnnotation a : document.getPage(i).getAnnotations()) {
                    Annotation annotation = new Annotation(a, i);
                    if (types.contains(annotation.getType())) result.add(annotation);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return result;
    }

    /** Adds [annotation] to the page it names. */
    public void addAnnotationToPage(Annotation annotation) {
        try {
            document.getPage(annotation.getPageIndex()).getAnnotations().add(annotation.getPdfAnnotation());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the PDF SDK's public API (com.pspdfkit.document.PdfDocument): an open PDF, backed by a
// pdfbox-android PDDocument.
package com.pspdfkit.document;

import com.pspdfkit.annotations.AnnotationProvider;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import java.util.EnumSet;

public class PdfDocument {
    private final PDDocument document;
    private final AnnotationProvider annotationProvider;

    public PdfDocument(PDDocument document) {
        this.document = document;
        this.annotationProvider = new AnnotationProvider(document);
    }

    public AnnotationProvider getAnnotationProvider() { return annotationProvider; }

    /** The rights the document grants to the user who opened it. */
    public EnumSet<DocumentPermissions> getPermissions() {
        AccessPermission ap = document.getCurrentAccessPermission();
        EnumSet<DocumentPermissions> set = EnumSet.noneOf(DocumentPermissions.class);
        if (ap.canPrint()) set.add(DocumentPermissions.PRINT);
        if (ap.canModify()) set.add(DocumentPermissions.MODIFY);
        if (ap.canExtractContent()) set.add(DocumentPermissions.EXTRACT_CONTENT);
        if (ap.canModifyAnnotations()) set.add(DocumentPermissions.MODIFY_ANNOTATIONS);
        if (ap.canFillInForm()) set.add(DocumentPermissions.FILL_IN_FORM);
        if (ap.canExtractForAccessibility()) set.add(DocumentPermissions.EXTRACT_FOR_ACCESSIBILITY);
        if (ap.canAssembleDocument()) set.add(DocumentPermissions.ASSEMBLE_DOCUMENT);
        if (ap.canPrintFaithful()) set.add(DocumentPermissions.FAITHFUL_PRINT);
        return set;
    }
}

// Stand-in for the PDF SDK's public API (com.pspdfkit.document.DocumentPermissions): the rights a PDF
// grants, one per pdfbox-android AccessPermission flag.
package com.pspdfkit.document;

public enum DocumentPermissions {
    PRINT, MODIFY, EXTRACT_CONTENT, MODIFY_ANNOTATIONS, FILL_IN_FORM, EXTRACT_FOR_ACCESSIBILITY, ASSEMBLE_DOCUMENT, FAITHFUL_PRINT
}

// Stand-in for the PDF SDK's public API (com.pspdfkit.annotations.AnnotationType): the PDF annotation
// subtypes (ISO 32000 names), with NONE for any other.
package com.pspdfkit.annotations;

public enum AnnotationType {
    NONE, TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY,
    STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT, SOUND, WIDGET, REDACT;

    /** The type of a PDF /Subtype name. */
    public static AnnotationType fromSubtype(String subtype) {
        if (subtype != null) {
            for (AnnotationType type : values()) {
                if (type.name().equalsIgnoreCase(subtype)) return type;
            }
        }
        return NONE;
    }
}

/*
 * Immutable pairing of a matched shape template identifier with an integer match confidence, built
 * either from the identifier type or from its string form.
 */
package com.pspdfkit.internal.annotations.shapedetector;

import androidx.annotation.NonNull;

public final class ShapeDetectorResult {

    @NonNull
    private final ShapeTemplateIdentifier matchingTemplateIdentifier;
    private final int matchConfidence;

    /**
     * The string form is converted by ShapeTemplateIdentifier.fromString and then passed to the
     * typed constructor, so both paths set the same two final fields.
     */
    public ShapeDetectorResult(@NonNull String templateIdentifier, int matchConfidence) {
        this(ShapeTemplateIdentifier.fromString(templateIdentifier), matchConfidence);
    }

    public int getMatchConfidence() {
        return this.matchConfidence;
    }

    @NonNull
    public ShapeTemplateIdentifier getTemplateIdentifier() {
        return this.matchingTemplateIdentifier;
    }

    public ShapeDetectorResult(@NonNull ShapeTemplateIdentifier matchingTemplateIdentifier, int matchConfidence) {
        this.matchingTemplateIdentifier = matchingTemplateIdentifier;
        this.matchConfidence = matchConfidence;
    }
}

/*
 * Presets for adding text. Each preset pairs a string resource with a size in sp and a separate
 * factor used by the editor.
 */
package com.dorderio.app.model;

import androidx.annotation.StringRes;

import com.dorderio.pdf.R;

/**
 * An enum with standard text types.
 */
public enum StandardText {
    /**
     * The factors fall as size falls: 0.2 (1/5), 0.14285715 (1/7 as a float) and 1/12 ≈ 0.0833.
     */
    HEADING(R.string.add_heading, 24, .2f),
    SUBHEADING(R.string.add_subheading, 18, 0.14285715f),
    BODY(R.string.add_body_text, 14, 1f/12);

    private final int textId;
    private final int textSizeSp;
    private final float editorTextSizeFactor;

    StandardText(@StringRes int textId, int textSizeSp, float factor) {
        this.textId = textId;
        this.textSizeSp = textSizeSp;
        this.editorTextSizeFactor = factor;
    }

    public final int getTextId() {
        return textId;
    }

    public final int getTextSizeSp() {
        return textSizeSp;
    }

    public final float getEditorTextSizeFactor() {
        return editorTextSizeFactor;
    }
}

package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;

import com.pspdfkit.internal.undo.PageEdit;

/**
 * Base class for edits that relate to a specific annotation.
 */
public abstract class AnnotationEdit extends PageEdit {
    /**
     * Object number when the edit was made; executors resolve it through any later remapping
     * before looking the annotation up.
     */
    public final int objectNumber;

    public AnnotationEdit(@IntRange(from = 0) int pageIndex, int objectNumber) {
        super(pageIndex);
        this.objectNumber = objectNumber;
    }
}

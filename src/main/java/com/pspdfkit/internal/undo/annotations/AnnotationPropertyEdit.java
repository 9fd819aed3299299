/*
 * Records a single annotation property change as a key with its before and after values, addressed
 * by page index and object number rather than by holding the annotation itself.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public final class AnnotationPropertyEdit extends AnnotationEdit {

    final int propertyKey;
    @Nullable
    final Object oldValue;
    @Nullable
    final Object newValue;

    public AnnotationPropertyEdit(@NonNull Annotation annotation, int propertyKey, @Nullable Object oldValue, @Nullable Object newValue) {
        // Both identifiers are read once here; the executor later resolves any remapped object
        // number when the edit is applied.
        this(annotation.getPageIndex(), annotation.getObjectNumber(), propertyKey, oldValue, newValue);
    }

    public AnnotationPropertyEdit(@IntRange(from = 0) int pageIndex, int objectNumber, int propertyKey, @Nullable Object oldValue, @Nullable Object newValue) {
        super(pageIndex, objectNumber);
        this.propertyKey = propertyKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}

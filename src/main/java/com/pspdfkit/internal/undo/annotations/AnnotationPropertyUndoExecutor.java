/*
 * Applies recorded property edits back onto annotations: undo writes the old value and redo writes
 * the new one under the edit's property key. Each operation first finds the annotation through the
 * inherited lookup, which follows object number remappings and throws when nothing is found. It
 * then writes one entry into the annotation's property map, sets the map back and notifies the
 * fragment. The can-checks only test that the annotation can still be found.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public class AnnotationPropertyUndoExecutor extends AnnotationUndoExecutor<AnnotationPropertyEdit> {

    @NonNull
    private final PdfFragment fragment;

    public AnnotationPropertyUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider, @NonNull SparseIntArray objectNumberMap, @NonNull PdfFragment fragment, @Nullable BaseUndoExecutor.UndoExecutorListener<? super AnnotationPropertyEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationPropertyEdit.class, listener);
        this.fragment = fragment;
    }

    /**
     * The map is written back through setProperties after the put, so the change goes through the
     * annotation's setter whether or not getProperties handed out a copy.
     */
    private void updateAnnotationProperty(Annotation annotation, int propertyKey, Object value) {
        AnnotationPropertyMap propertyMap = annotation.getInternal().getProperties();
        propertyMap.put(propertyKey, value);
        annotation.getInternal().setProperties(propertyMap);

        // The fragment is notified only after the properties are set, so it sees the updated
        // value.
        fragment.notifyAnnotationHasChanged(annotation);
    }

    @Override
    public boolean canRedo(@NonNull AnnotationPropertyEdit annotationPropertyEdit) {
        // Any exception from the lookup, including the not-found IllegalStateException, makes redo
        // unavailable instead of propagating.
        try {
            retrieveEditedAnnotation(annotationPropertyEdit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canUndo(@NonNull AnnotationPropertyEdit annotationPropertyEdit) {
        // Same test as canRedo, because undo needs nothing beyond the annotation being present.
        try {
            retrieveEditedAnnotation(annotationPropertyEdit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void performRedo(@NonNull AnnotationPropertyEdit annotationPropertyEdit) throws RedoEditFailedException {
        // Lookup failures and failures while writing are both wrapped into the checked redo
        // exception, keeping the cause.
        try {
            Annotation annotation = retrieveEditedAnnotation(annotationPropertyEdit);

            updateAnnotationProperty(annotation, annotationPropertyEdit.propertyKey, annotationPropertyEdit.newValue);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    @Override
    public void performUndo(@NonNull AnnotationPropertyEdit annotationPropertyEdit) throws UndoEditFailedException {
        // Undo restores oldValue, which may be null, under the same property key.
        try {
            Annotation annotation = retrieveEditedAnnotation(annotationPropertyEdit);

            updateAnnotationProperty(annotation, annotationPropertyEdit.propertyKey, annotationPropertyEdit.oldValue);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }
}

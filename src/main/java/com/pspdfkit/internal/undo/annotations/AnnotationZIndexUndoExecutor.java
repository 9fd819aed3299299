/*
 * Undoes and redoes changes of an annotation's position in its page's stacking order. Redo moves
 * the annotation at the old index to the new index through the annotation provider, and undo moves
 * it back. Neither perform method looks up the annotation itself. The can-checks do look it up by
 * its resolved object number and also require the page list to be long enough to hold both
 * indices.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.List;

public class AnnotationZIndexUndoExecutor extends AnnotationUndoExecutor<AnnotationZIndexEdit> {

    public AnnotationZIndexUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider, @NonNull SparseIntArray objectNumberMap, @Nullable BaseUndoExecutor.UndoExecutorListener<? super AnnotationZIndexEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationZIndexEdit.class, listener);
    }

    @Override
    public boolean canRedo(@NonNull AnnotationZIndexEdit annotationZIndexEdit) {
        // Starts false, so any exception below leaves the edit unavailable.
        boolean annotationExistsOnPage = false;
        try {
            List<Annotation> pageAnnotations = annotationProvider.getAnnotations(annotationZIndexEdit.pageIndex);
            Annotation annotation = retrieveEditedAnnotation(annotationZIndexEdit);

            // The annotation must be in the page's list and both indices must be positions in it:
            // for oldZIndex 2 and newZIndex 5 the page needs at least 6 annotations. Negative
            // indices are not checked here.
            annotationExistsOnPage = pageAnnotations.contains(annotation) &&
                    pageAnnotations.size() > Math.max(annotationZIndexEdit.oldZIndex, annotationZIndexEdit.newZIndex);
        } catch (Exception ignored) {
        }

        return annotationExistsOnPage;
    }

    @Override
    public boolean canUndo(@NonNull AnnotationZIndexEdit annotationZIndexEdit) {
        // Same check as canRedo, since both directions use the same pair of indices.
        boolean annotationExistsOnPage = false;
        try {
            List<Annotation> pageAnnotations = annotationProvider.getAnnotations(annotationZIndexEdit.pageIndex);
            Annotation annotation = retrieveEditedAnnotation(annotationZIndexEdit);

            annotationExistsOnPage = pageAnnotations.contains(annotation) &&
                    pageAnnotations.size() > Math.max(annotationZIndexEdit.oldZIndex, annotationZIndexEdit.newZIndex);
        } catch (Exception ignored) {
        }

        return annotationExistsOnPage;
    }

    @Override
    public void performRedo(@NonNull AnnotationZIndexEdit annotationZIndexEdit) throws RedoEditFailedException {
        try {
            // Moves by position: whatever annotation is at oldZIndex at this time is moved to
            // newZIndex.
            annotationProvider.moveAnnotation(annotationZIndexEdit.pageIndex, annotationZIndexEdit.oldZIndex, annotationZIndexEdit.newZIndex);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo action on z-index change.", e);
        }
    }

    @Override
    public void performUndo(@NonNull AnnotationZIndexEdit annotationZIndexEdit) throws UndoEditFailedException {
        try {
            // The reverse move, taking the annotation from newZIndex back to oldZIndex.
            annotationProvider.moveAnnotation(annotationZIndexEdit.pageIndex, annotationZIndexEdit.newZIndex, annotationZIndexEdit.oldZIndex);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo action on z-index change.", e);
        }
    }
}

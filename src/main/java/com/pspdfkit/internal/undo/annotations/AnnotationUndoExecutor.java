package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Locale;

public abstract class AnnotationUndoExecutor<T extends AnnotationEdit> extends BaseUndoExecutor<T> {

    /**
     * The map between original and remapped annotation object numbers.
     * <p>
     * The key is the old object number and it maps to the new object number
     * (thus: oldObjectNumber -> newObjectNumber).
     */
    @NonNull
    private final SparseIntArray objectNumberMap;

    @NonNull
    protected final AnnotationProviderImpl annotationProvider;

    public AnnotationUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider, @NonNull SparseIntArray objectNumberMap, @NonNull Class<T> typeClass, @Nullable BaseUndoExecutor.UndoExecutorListener<? super T> listener) {
        super(typeClass, listener);

        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider may not be null.");
        Preconditions.requireArgumentNotNull(objectNumberMap, "objectNumberMap may not be null.");

        this.annotationProvider = annotationProvider;
        this.objectNumberMap = objectNumberMap;
    }

    /**
     * Return object number after applying all the remappings.
     * This calls itself recursively, following the chain of remapped object numbers.
     *
     * @param objectNumber The object number to remap.
     * @return Resolved object number.
     */
    public int getResolvedObjectNumber(int objectNumber) {
        // An unmapped number returns itself, which ends the recursion. Example: with 3->7 and
        // 7->9, 3 resolves to 9. The mappings must not form a cycle such as 3->7 and 7->3, or this
        // never ends.
        final int resolved = objectNumberMap.get(objectNumber, objectNumber);
        return resolved == objectNumber ? resolved : getResolvedObjectNumber(resolved);
    }

    /**
     * Replaces any earlier entry for oldObjectNumber. Mapping the new number again adds another
     * link that getResolvedObjectNumber follows.
     */
    public void mapChangedObjectNumber(int oldObjectNumber, int changedObjectNumber) {
        objectNumberMap.put(oldObjectNumber, changedObjectNumber);
    }

    /**
     * Throws IllegalStateException when nothing is found. The message shows the resolved number,
     * not the one stored in the edit.
     */
    @NonNull
    public final Annotation retrieveEditedAnnotation(@NonNull AnnotationEdit edit) {
        final Annotation annotation = retrieveEditedAnnotationMaybe(edit);

        if (annotation == null) {
            throw new IllegalStateException(
                    String.format(Locale.ENGLISH,
                            "Annotation with object number %d on page with index %d was not found.",
                            getResolvedObjectNumber(edit.objectNumber), edit.pageIndex));
        } else {
            return annotation;
        }
    }

    /**
     * Looks the annotation up by page and resolved number; null means nothing was found.
     */
    @Nullable
    public Annotation retrieveEditedAnnotationMaybe(@NonNull AnnotationEdit edit) {
        return annotationProvider.getAnnotation(edit.pageIndex, getResolvedObjectNumber(edit.objectNumber));
    }
}

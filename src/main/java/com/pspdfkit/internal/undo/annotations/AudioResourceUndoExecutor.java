/*
 * Undoes and redoes attaching embedded audio to a sound annotation. Redo sets the recorded audio
 * source on the annotation, and undo clears it to null, so undo leaves the annotation with no
 * audio rather than with any earlier source. Each update writes the annotation's properties to its
 * native annotation and then tells the annotation provider it changed. The can-checks succeed only
 * when the edit's annotation, found through its remapped object number, is a sound annotation.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public class AudioResourceUndoExecutor extends AnnotationUndoExecutor<AudioResourceEdit> {

    public AudioResourceUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider, @NonNull SparseIntArray objectNumberMap, @Nullable BaseUndoExecutor.UndoExecutorListener<? super AudioResourceEdit> listener) {
        super(annotationProvider, objectNumberMap, AudioResourceEdit.class, listener);
    }

    private boolean isSupportedAnnotation(AudioResourceEdit audioResourceEdit) {
        // Throws when the annotation is not found; the can-checks turn that into false.
        return retrieveEditedAnnotation(audioResourceEdit) instanceof SoundAnnotation;
    }

    private void updateAnnotation(@NonNull SoundAnnotation soundAnnotation, @Nullable EmbeddedAudioSource audioResource) {
        // The native sync follows the setter, so the native annotation holds the new source before
        // the provider is notified.
        soundAnnotation.setAudioSource(audioResource);
        soundAnnotation.getInternal().syncPropertiesToNativeAnnotation();

        annotationProvider.notifyAnnotationUpdated(soundAnnotation);
    }

    @Override
    public boolean canRedo(@NonNull AudioResourceEdit audioResourceEdit) {
        // Starts false, so a missing annotation or any other exception makes redo unavailable.
        boolean supported = false;
        try {
            supported = isSupportedAnnotation(audioResourceEdit);
        } catch (Exception ignored) {
        }
        return supported;
    }

    @Override
    public boolean canUndo(@NonNull AudioResourceEdit audioResourceEdit) {
        boolean supported = false;
        // Undo is allowed under exactly the same condition as redo.
        try {
            supported = isSupportedAnnotation(audioResourceEdit);
        } catch (Exception ignored) {
        }
        return supported;
    }

    @Override
    public void performRedo(@NonNull AudioResourceEdit audioResourceEdit) throws RedoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(audioResourceEdit);

            // An annotation of another type is skipped without error, so redo then completes
            // without changing anything.
            if (annotation instanceof SoundAnnotation) {
                updateAnnotation(((SoundAnnotation) annotation), audioResourceEdit.audioData);
            }
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    @Override
    public void performUndo(@NonNull AudioResourceEdit audioResourceEdit) throws UndoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(audioResourceEdit);

            if (annotation instanceof SoundAnnotation) {
                // Undo passes null rather than a stored earlier source, removing the audio
                // entirely.
                updateAnnotation(((SoundAnnotation) annotation), null);
            }
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }
}

package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Performs undo and redo for edits of class E. Instances are stored in the registry under
 * getEditClass(), and canHandleDerivedEditClass decides whether they also serve subclasses of that
 * class.
 */
public interface UndoExecutor<E extends Edit> {
    /**
     * Called to retrieve the class of the edit that this {@link UndoExecutor} handles.
     *
     * @return The instance of the edit class.
     */
    Class<? extends Edit> getEditClass();

    /**
     * Called to retrieve if the provided {@link Edit} can be handled.
     *
     * @return True if the edit can be handled by this undo executor.
     */
    <T extends E> boolean canHandleDerivedEditClass(@NonNull final Class<T> derivedEditClass);

    /**
     * Called to retrieve if the provided {@link Edit} can be undone.
     *
     * @param edit The edit instance.
     * @return True if the edit can be undone.
     */
    boolean canUndo(@NonNull E edit);

    /**
     * Called to retrieve if the provided {@link Edit} can be redone.
     *
     * @param edit The edit instance.
     * @return True if the edit can be redone.
     */
    boolean canRedo(@NonNull E edit);

    /**
     * Called when the provided edit instance needs to be redo.
     *
     * @param edit The edit instance to redo.
     * @throws RedoEditFailedException Should be thrown when a redo for the provided edit fails.
     */
    void redo(@NonNull E edit) throws RedoEditFailedException;

    /**
     * Called when the provided edit instance needs to be undone.
     *
     * @param edit The edit instance to undo.
     * @throws UndoEditFailedException Should be thrown when an undo for the provided edit fails.
     */
    void undo(@NonNull E edit) throws UndoEditFailedException;
}

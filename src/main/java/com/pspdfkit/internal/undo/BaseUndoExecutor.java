package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import com.pspdfkit.undo.UndoExecutor.DefaultImpls;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Subclasses implement performUndo and performRedo. The public undo and redo are final so that
 * every successful call is followed by a listener notification.
 */
public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {
    private final String LOG_TAG = "PSPDF.BaseUndoExecutor";
    @NonNull
    private final Class<T> editClass;

    /**
     * Interface definition for a callback to be invoked when {@code undo()} or {@code redo()} on the edit classes that this {@link UndoExecutor} handles
     * have been performed successfully.
     */
    public interface UndoExecutorListener<T extends Edit> {
        /**
         * Called when {@code undo()} or {@code redo()} has been successfully performed on the provided edit.
         *
         * @param undoExecutor The {@link UndoExecutor} that performed the undo/redo.
         * @param edit         The edit instance.
         */
        void onUndoRedo(BaseUndoExecutor<? extends T> undoExecutor, T edit);
    }

    @Nullable
    private final UndoExecutorListener<? super T> listener;

    /**
     * This undo executor will be invoked when undo or redo is requested for the provided {@code editClass}.
     *
     * @param editClass The class of the {@link Edit} that this {@link UndoExecutor} should handle.
     */
    public BaseUndoExecutor(@NonNull final Class<T> editClass) {
        this(editClass, null);
    }

    /**
     * This undo executor will be invoked when undo or redo is requested for the provided {@code editClass}.
     *
     * @param editClass The class of the {@link Edit} that this {@link UndoExecutor} should handle.
     * @param listener  If not null, the provided listener will be invoked on the main thread when undo or redo actions have been performed.
     */
    public BaseUndoExecutor(@NonNull final Class<T> editClass,
                            @Nullable final UndoExecutorListener<? super T> listener) {
        // The edit class is the key under which the registry stores this executor, so it must not
        // be null.
        Preconditions.requireArgumentNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    @Override
    public boolean canHandleDerivedEditClass(Class derivedEditClass) {
        return DefaultImpls.canHandleDerivedEditClass(this, derivedEditClass);
    }

    /**
     * Called to retrieve the class of the edit that this {@link UndoExecutor} handles.
     *
     * @return The instance of the edit class.
     */
    @NonNull
    @Override
    public final Class<T> getEditClass() {
        return editClass;
    }

    /**
     * Called when the provided edit instance needs to be redo.
     *
     * @param edit The edit instance to redo.
     * @throws RedoEditFailedException Should be thrown when a redo for the provided edit fails.
     */
    @Override
    public final void redo(@NonNull T edit) throws RedoEditFailedException {
        performRedo(edit);
        // Reached only if performRedo did not throw, so the listener hears about successful redos
        // only.
        notifyListeners(edit);
    }

    /**
     * Perform redo to the provided edit.
     *
     * @param edit The edit instance to redo.
     * @throws RedoEditFailedException Should be thrown when a redo for the provided edit fails.
     */
    public abstract void performRedo(@NonNull T edit) throws RedoEditFailedException;

    /**
     * Called when the provided edit instance needs to be undone.
     *
     * @param edit The edit instance to undo.
     * @throws UndoEditFailedException Should be thrown when an undo for the provided edit fails.
     */
    @Override
    public final void undo(@NonNull T edit) throws UndoEditFailedException {
        performUndo(edit);
        // Reached only if performUndo did not throw, so a failed undo is never reported to the
        // listener.
        notifyListeners(edit);
    }

    /**
     * Perform undo of the provided edit.
     *
     * @param edit The edit instance to undo.
     * @throws UndoEditFailedException Should be thrown when an undo for the provided edit fails.
     */
    public abstract void performUndo(@NonNull T edit) throws UndoEditFailedException;

    private void notifyListeners(final T edit) {
        if (listener == null) {
            return;
        }

        // The callback runs on the main-thread scheduler, which need not be the thread that
        // performed the edit. The lambda parameter is the same listener as the field.
        Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(listener -> {
            try {
                // Listener exceptions are logged and swallowed. By this point the edit has already
                // been applied, so a failing listener cannot undo it.
                listener.onUndoRedo(this, edit);
            } catch (final Exception e) {
                PdfLog.e(LOG_TAG, e, "UndoExecutorListener listener threw unexpected exception");
            }
        });
    }
}

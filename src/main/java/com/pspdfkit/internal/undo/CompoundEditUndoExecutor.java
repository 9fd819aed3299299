/*
 * Undoes and redoes a CompoundEdit by looking up, in the shared registry, the executor for each
 * inner edit and delegating to it. Redo walks the inner edits first to last and undo last to
 * first, so changes are reversed in the opposite order to how they were applied.
 */
package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public class CompoundEditUndoExecutor extends BaseUndoExecutor<CompoundEdit> {

    private final UndoExecutorRegistry registry;

    public CompoundEditUndoExecutor(UndoExecutorRegistry registry) {
        super(CompoundEdit.class);
        this.registry = registry;
    }

    @Override
    public boolean canUndo(@NonNull CompoundEdit edit) {
        // An empty compound edit is never undoable; only the last inner edit is checked, because
        // it is the first one undo touches.
        if (!edit.getEdits().isEmpty()) {
            Edit lastEdit = edit.getEdits().get(edit.getEdits().size() - 1);
            UndoExecutor<? super Edit> executor = registry.retrieveExecutor(lastEdit);
            return executor != null && executor.canUndo(lastEdit);
        }
        return false;
    }

    @Override
    public boolean canRedo(@NonNull CompoundEdit edit) {
        if (!edit.getEdits().isEmpty()) {
            // Redo begins with the first inner edit, so only its executor is asked.
            Edit firstEdit = edit.getEdits().get(0);
            UndoExecutor<? super Edit> executor = registry.retrieveExecutor(firstEdit);
            return executor != null && executor.canRedo(firstEdit);
        }
        return false;
    }

    @Override
    public void performRedo(@NonNull CompoundEdit edit) throws RedoEditFailedException {
        for (Edit innerEdit : edit.getEdits()) {
            UndoExecutor<? super Edit> executor = registry.retrieveExecutor(innerEdit);
            // When the inner executor is a BaseUndoExecutor, calling redo rather than performRedo
            // also notifies its listener for each inner edit.
            executor.redo(innerEdit);
        }
    }

    @Override
    public void performUndo(@NonNull CompoundEdit edit) throws UndoEditFailedException {
        // Undo the inner edits in reverse order.
        for (int i = edit.getEdits().size() - 1; i >= 0; i--) {
            Edit innerEdit = edit.getEdits().get(i);
            UndoExecutor<? super Edit> executor = registry.retrieveExecutor(innerEdit);
            executor.undo(innerEdit);
        }
    }
}

/*
 * Shared base for content-editing undo executors that reports every edit as both undoable and
 * redoable.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.BaseUndoExecutor

/**
 * Base class for content editing undo executors.
 */
internal abstract class ContentEditingUndoExecutor<T : ContentEditingEdit>(
    editClass: Class<T>,
    listener: BaseUndoExecutor.UndoExecutorListener<in T>?
) : BaseUndoExecutor<T>(editClass, listener) {

    /**
     * Always true, so edit state never blocks redo here.
     */
    override fun canRedo(edit: T) = true

    override fun canUndo(edit: T) = true
}

/*
 * Undoes or redoes a text block move and resize. Both directions go through one method, which
 * picks the edit's anchor and size for that direction. If the page has an active mode handler, it
 * applies them there. Otherwise it applies them directly to the modified text block.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/**
 * Undo/redo executor for editing text block move & resize.
 */
internal class ContentEditingTextBlockMoveAndResizeUndoExecutor(
    private val handler: ContentEditingSpecialModeHandler,
    listener: BaseUndoExecutor.UndoExecutorListener<in ContentEditingTextBlockMoveAndResizeEdit>? = null
) : ContentEditingUndoExecutor<ContentEditingTextBlockMoveAndResizeEdit>(
    ContentEditingTextBlockMoveAndResizeEdit::class.java,
    listener
) {

    override fun performUndo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        performUndoRedoOperation(edit, isUndo = true)
    }

    override fun performRedo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        performUndoRedoOperation(edit, isUndo = false)
    }

    /**
     * A null anchor or size is passed through to the page handler but skipped in the fallback
     * branch, so only the recorded dimensions change.
     */
    private fun performUndoRedoOperation(
        edit: ContentEditingTextBlockMoveAndResizeEdit,
        isUndo: Boolean
    ) {
        try {
            // If the block is no longer among the modified blocks, the operation ends silently
            // without throwing.
            val modifiedTextBlock = handler.getModifiedTextBlock(edit.pageIndex, edit.textBlockId) ?: return
            // A page mode handler exists only for pages with an active editing session; other
            // pages fall back to updating the block model.
            val pageModeHandler = handler.activePageModeHandlers.firstOrNull { it.pageIndex == edit.pageIndex }

            if (pageModeHandler != null) {
                pageModeHandler.moveAndResizeTextBlock(
                    modifiedTextBlock,
                    edit.getAnchor(isUndo)?.asPointF,
                    edit.getSize(isUndo)
                )
                // Reselects the block so the restored geometry is shown as the current selection.
                pageModeHandler.setSelectedTextBlock(modifiedTextBlock.id)
            } else {
                edit.getAnchor(isUndo)?.let { modifiedTextBlock.moveAnchorTo(it) }

                edit.getSize(isUndo)?.let {
                    // The width change is computed by the handler, and its converted result
                    // replaces the block's update info.
                    modifiedTextBlock.setNewUpdateInfo(
                        handler.setWidth(modifiedTextBlock, it.toFloat()).convertedJSONResult,
                        null
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, including from the handler calls, is rethrown as an undo failure naming
            // the direction.
            throw UndoEditFailedException("Content Editing ${if (isUndo) "undo" else "redo"} operation failed", e)
        }
    }
}

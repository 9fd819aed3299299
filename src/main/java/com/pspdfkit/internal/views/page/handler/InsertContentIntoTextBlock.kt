/*
 * Inserts content into a text block: it tries the native handler's content-reference insert when a
 * reference is given, and falls back to inserting the plain text if there is no reference or that
 * call throws PSPDFKitException. The block's undo data is read first and then passed to the undo
 * recorder.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.undoData

internal class InsertContentIntoTextBlock(private val contentRef: ContentRef?, private val text: String, private val handler: ContentEditingModeHandler) : (TextBlock) -> Unit {
    override fun invoke(textBlock: TextBlock) {
        // Read before any native call, so it reflects the block as it was before the insertion.
        val undoData = textBlock.undoData
        var tried = false
        if (contentRef != null) {
            tried = true
            try {
                handler.handler.insertContentRef(textBlock, null, contentRef.textBlockId, contentRef.version, contentRef.range)
            } catch (t: PSPDFKitException) {
                // Fall back to inserting the plain text.
                tried = false
            }
        }
        // With no usable reference and empty text, nothing is inserted, but the undo step is still
        // recorded.
        if (!tried && text.isNotEmpty()) {
            handler.handler.insertText(textBlock, text)
        }
        handler.recordNativeChangeUndoRedoForTextBlock(textBlock, undoData)
    }
}

package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.Cluster
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.HistoryIndex
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.utils.Size
import java.util.UUID

/**
 * Content Editor interface. Commands are run on [TextBlock] objects.
 */
interface ContentEditor {

    val faceList: List<FaceListEntry>

    /**
     * The function is used to render a text block of the provided page index and of the provided transformation and size.
     */
    fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        transformation: Matrix,
        pageSize: Size,
        invertColors: Boolean,
        selectionColor: SelectionColor? = null,
        cursorColor: CursorColor? = null,
    ): ContentEditingResult<RenderTextBlockResult>

    /**
     * The function is used to run content editing command on the specified block.
     */
    fun setSelection(
        textBlock: TextBlock,
        cursor: Cluster?,
        selection: ClusterRange?,
    ): ContentEditingResult<UpdateInfo>

    /**
     * Sets a cursor when [clusterRange] is empty, otherwise sets [clusterRange] as the selection.
     */
    fun setSelection(
        textBlock: TextBlock,
        clusterRange: ClusterRange,
    ): ContentEditingResult<UpdateInfo> = if (clusterRange.begin == clusterRange.end) {
        // An empty range, e.g. begin and end both at cluster 4, becomes a cursor at that cluster.
        // The selection argument stays null so the two are never set together.
        setSelection(textBlock, clusterRange.begin, null)
    } else {
        // For a non-empty range the cursor argument is null, and the whole range from begin to end
        // becomes the selection.
        setSelection(textBlock, null, clusterRange)
    }

    /**
     * The function is the same as [setSelection] with cursor != null.
     */
    fun setSelection(
        textBlock: TextBlock,
        cluster: Cluster,
    ): ContentEditingResult<UpdateInfo> = setSelection(textBlock, cluster, null)

    /**
     * The function sets selection in the [textBlock] from the range [selStart] to [selEnd].
     */
    fun setSelectionByIndex(textBlock: TextBlock, selStart: Int, selEnd: Int): ContentEditingResult<UpdateInfo> = setSelection(
        textBlock,
        ClusterRange(textBlock.characterIndexToCluster(selStart), textBlock.characterIndexToCluster(selEnd)),
    )

    /**
     * The function is used to run content editing command on the specified block.
     */
    fun applyFormat(
        textBlock: TextBlock,
        styleInfo: StyleInfo,
    ): ContentEditingResult<UpdateInfo>

    /**
     * The function is used to run content editing command on the specified block.
     */
    fun restore(
        textBlock: TextBlock,
        version: HistoryIndex,
        externalControlState: ExternalControlState,
    ): ContentEditingResult<UpdateInfo>

    /**
     * The function is used to run content editing command on the specified block.
     * The optional [insertAt] parameter specifies the insertion position as a cluster offset.
     */
    fun insertText(
        textBlock: TextBlock,
        text: String,
        insertAt: Cluster? = null,
    ): ContentEditingResult<UpdateInfo>

    /**
     * The function behaves the same as [insertText], but accepts an [insertAt] index of a character instead of cluster id.
     */
    fun insertTextByIndex(
        textBlock: TextBlock,
        text: String,
        insertAt: Int,
    ): ContentEditingResult<UpdateInfo> {
        // The character index is converted by the block itself, so it is read against the block's
        // current content. An index taken before an earlier edit may map to a different cluster
        // afterwards.
        return insertText(textBlock, text, textBlock.characterIndexToCluster(insertAt))
    }

    /**
     * The function is used to detect text paragraphs of the provided page index.
     */
    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * The method returns the essentials of the text blocks of the specified page.
     */
    fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * The function is used to create empty text block on the provided page index.
     */
    fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock>

    /**
     * The function is used to create empty text block starting editing on the provided page index.
     */
    fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock?

    /**
     * The function is to run content editing command on the specified block.
     * The optional [insertAt] parameter specifies the insertion position as a cluster offset.
     */
    fun insertContentRef(
        textBlock: TextBlock,
        insertAt: Cluster? = null,
        srcTextBlockId: UUID,
        srcVersion: HistoryIndex,
        srcRange: ClusterRange? = null,
    ): ContentEditingResult<UpdateInfo>

    /**
     * The function is used to save changes to document.
     */
    fun saveToDocument(): ContentEditingResult<Unit>

    /**
     * The function is used to save changes to the document.
     *
     * @param path of the document to save changes to.
     * @param textBlocks text blocks to be saved.
     */
    fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit>

    /**
     * The function is used to delete selected or kept by [setSelection] text range from [startCluster] to [endCluster].
     */
    fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Cluster, endCluster: Cluster): ContentEditingResult<UpdateInfo>

    /**
     * The function behaves the same as [deleteRangeByCluster], but accepts a [startIndex] and [endIndex] of
     * characters instead of cluster ids.
     */
    fun deleteRangeByIndex(textBlock: TextBlock, startIndex: Int, endIndex: Int): ContentEditingResult<UpdateInfo> {
        // Both ends are converted separately on the same block, so startIndex and endIndex must
        // refer to the same version of its content.
        return deleteRangeByCluster(
            textBlock,
            textBlock.characterIndexToCluster(startIndex),
            textBlock.characterIndexToCluster(endIndex),
        )
    }

    /**
     * The function is used to replace selected or kept by [setSelection] text range from [startCluster] to [endCluster] with new text [text].
     */
    fun replaceTextByCluster(
        textBlock: TextBlock,
        text: String,
        startCluster: Cluster,
        endCluster: Cluster,
    ): ContentEditingResult<UpdateInfo> {
        // Selecting first is required because insertText below gets no insertAt and is expected to
        // replace whatever range is currently set. Swapping the order would insert at the previous
        // cursor or selection instead. Passing an empty range (begin == end) sets only a cursor,
        // so nothing is removed and the text is inserted there.
        val rangeSelectionResult = setSelection(textBlock, ClusterRange(startCluster, endCluster))
        // The selection result is fed back into the block before inserting, so the block matches
        // the state the editor reported for the new selection.
        textBlock.updateStyle(rangeSelectionResult.convertedJSONResult)
        // No insertAt is passed on purpose. The target is the range selected above, not an
        // explicit cluster.
        return insertText(textBlock, text)
    }

    /**
     * Function behaves the same as [replaceTextByCluster], but accepts [startIndex] and [endIndex] of characters instead of cluster ids.
     */
    fun replaceTextByIndex(
        textBlock: TextBlock,
        text: String,
        startIndex: Int,
        endIndex: Int,
    ): ContentEditingResult<UpdateInfo> {
        // The indices are turned into clusters before any selection changes. The later
        // select-then-insert steps therefore work only on cluster values, not on indices that
        // could shift.
        return replaceTextByCluster(
            textBlock,
            text,
            textBlock.characterIndexToCluster(startIndex),
            textBlock.characterIndexToCluster(endIndex),
        )
    }

    /**
     * Sets alignment for the text block.
     */
    fun setAlignment(textBlock: TextBlock, newAlignment: Alignment): ContentEditingResult<UpdateInfo>

    /**
     * Sets the line spacing factor.
     *
     * @param newFactor the new factor or null.
     */
    fun setLineSpacingFactor(textBlock: TextBlock, newFactor: Float?): ContentEditingResult<UpdateInfo>

    /**
     * Sets the width of the text block.
     *
     * @param newWidth the new width or null.
     */
    fun setWidth(textBlock: TextBlock, newWidth: Float?): ContentEditingResult<UpdateInfo>
}

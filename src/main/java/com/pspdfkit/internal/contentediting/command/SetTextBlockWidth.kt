package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlin.math.max

/**
 * Layout receives the width only through the external control state; its own newWidth argument is
 * always null.
 */
internal class SetTextBlockWidth(
    textBlock: TextBlock,
    pageSize: Size?,
    /** WARNING: New width may be invalid, this is corrected by [onResultConverted]. */
    val newWidth: Float?
) : Layout(
    textBlock = textBlock,
    pageSize = pageSize,
    newWidth = null,
    newColor = null,
    newExternalControlState = textBlock.getModifiedExternalControlState(newWidth = newWidth)
) {

    /**
     * A null width counts as zero. For example, width 5 with maxCharWidth 12 gives 12.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The max width is set explicitly: the new width, but never less than the widest character.
        textBlock.state.maxWidth = max(
            newWidth ?: 0.0f,
            result.maxCharWidth
        )

        super.onResultConverted(result, nativeResult)
    }
}

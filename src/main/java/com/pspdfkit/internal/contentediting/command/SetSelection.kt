/*
 * A layout command that sends only a cursor position and a selection range, with no page size, and
 * afterwards refreshes the text block's style from the converted native update.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class SetSelection(
    textBlock: TextBlock,
    cursor: Int?,
    selection: ClusterRange?
) : Layout(
    textBlock,
    null,
    cursor,
    selection
) {
    /**
     * Overrides the result step without calling super, so only this style refresh runs after
     * conversion.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // Update the text block's style with what it receives from native
        textBlock.updateStyle(result)
    }
}

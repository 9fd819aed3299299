/*
 * Changes a text block's alignment through a layout command that sends the modified external
 * control state to native, then moves the anchor's x by a full or half width of the block's page
 * rect. The anchor and alignment are updated before super runs, so the base handling already sees
 * the new values.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockAlignment(
    textBlock: TextBlock,
    pageSize: Size?,
    val newAlignment: Alignment
) : Layout(
    textBlock,
    pageSize,
    null,
    null,
    textBlock.getModifiedExternalControlState(alignment = newAlignment)
) {
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        val oldX = textBlock.state.anchor.x
        val oldAlignment = textBlock.state.alignment
        var newX = oldX

        // Adjust coordinate only if alignment changed.
        when (oldAlignment) {
            // BEGIN and JUSTIFIED get the same shift, e.g. BEGIN to CENTER with width 200 and x 50
            // moves x to 150.
            Alignment.BEGIN,
            Alignment.JUSTIFIED ->
                when (newAlignment) {
                    Alignment.END -> newX += textBlock.pageRect.pageRect.width()
                    Alignment.CENTER -> newX += textBlock.pageRect.pageRect.width() / 2
                    else -> {}
                }
            // From END, x always moves left, by half the width for CENTER and by the full width
            // otherwise.
            Alignment.END ->
                when (newAlignment) {
                    Alignment.CENTER -> newX -= textBlock.pageRect.pageRect.width() / 2
                    Alignment.BEGIN,
                    Alignment.JUSTIFIED -> newX -= textBlock.pageRect.pageRect.width()
                    else -> {}
                }
            Alignment.CENTER ->
                when (newAlignment) {
                    Alignment.BEGIN,
                    Alignment.JUSTIFIED -> newX -= textBlock.pageRect.pageRect.width() / 2
                    Alignment.END -> newX += textBlock.pageRect.pageRect.width() / 2
                    else -> {}
                }
        }

        // The anchor is only replaced when x moved, which leaves it as is for BEGIN to JUSTIFIED
        // or no change.
        if (newX != textBlock.state.anchor.x) {
            textBlock.state.anchor = Vec2(newX, textBlock.state.anchor.y)
        }

        textBlock.state.alignment = newAlignment

        super.onResultConverted(result, nativeResult)
    }
}

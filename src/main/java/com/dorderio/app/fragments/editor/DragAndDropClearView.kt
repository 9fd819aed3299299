/*
 * Re-selects the part at the position captured at construction, which may be null.
 */
package com.dorderio.app.fragments.editor

internal class DragAndDropClearView(private val parts: VideoParts, private val selectPosition: Int?) : () -> Unit {
    override fun invoke() {
        parts.selectPart(selectPosition)
    }
}

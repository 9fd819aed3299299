/*
 * Sets a selection on the edit widget when invoked. A negative start means 0, and a negative end
 * means the text's full length.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal class SelectionRangeAction(
        private val widget: ContentEditingEditText,
        private val selStart: Int,
        private val selEnd: Int
) : () -> Unit {
    override fun invoke() {
        widget.setSelection(if (selStart < 0) 0 else selStart, if (selEnd < 0) widget.length() else selEnd)
    }
}

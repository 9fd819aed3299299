/*
 * Places the cursor on the edit widget when invoked. A negative position means the end of the
 * text, so -1 on 12 characters gives 12.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal class SelectionStartAction(private val widget: ContentEditingEditText, private val selStart: Int) : () -> Unit {
    override fun invoke() {
        val actualStart = if (selStart < 0) widget.length() else selStart
        widget.setSelection(actualStart)
    }
}

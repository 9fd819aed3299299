/*
 * Marks the given editor elements as deleted in the activity. Background elements are updated
 * first, then the rest. A single change notification goes out at the end.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.model.EditorElement

internal class ProcessElementActionDelete(
    private val activity: EdgelessEditorActivity,
    private val elements: List<EditorElement>
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        deleteElements(confirmed)
    }

    internal fun deleteElements(confirmed: Boolean) {
        elements.filter { it.elementType == ElementType.background }.forEach { activity.updateElement(it, deleted = true) }
        // An unconfirmed delete also sends the delete command to the web view and records the
        // non-background changes. A confirmed delete does neither.
        if (!confirmed)
            activity.webView?.callDesignCommand("delete")
        elements.filter { it.elementType != ElementType.background }.forEach { activity.updateElement(it, deleted = true, recordChange = !confirmed) }
        activity.notifyElementsChanged()
    }
}

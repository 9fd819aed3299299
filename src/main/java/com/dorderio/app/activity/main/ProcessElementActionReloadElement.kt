/*
 * Wraps a reload request as a no-argument callback. Invoking it asks the activity to reload the
 * element by its id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction

internal class ProcessElementActionReloadElement(
    private val element: EditorElement,
    private val activity: EdgelessEditorActivity,
    private val elements: List<EditorElement>,
    private val item: ElementAction,
    private val reloadCell: ProcessElementActionRefreshRow
) : () -> Unit {
    override fun invoke() {
        applyElementChange()
    }

    private fun applyElementChange() {
        activity.reloadElement(element.id)
    }
}

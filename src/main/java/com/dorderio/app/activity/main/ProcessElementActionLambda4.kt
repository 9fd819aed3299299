package com.dorderio.app.activity.main

import shared.core.app.model.Element
import shared.core.app.model.ElementItem

/**
 * Runs with no arguments and only refreshes this one element in the activity, looked up by its id.
 */
internal class ProcessElementActionLambda4(
    private val element: Element,
    private val activity: EdgelessEditorActivity,
    private val elements: List<Element>,
    private val item: ElementItem,
    private val reloadCell: ProcessElementAction1
) : () -> Unit {
    override fun invoke() {
        applyElementChange()
    }

    private fun applyElementChange() {
        activity.refreshElement(element.elementId)
    }
}

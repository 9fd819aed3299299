/*
 * Builds a yes/cancel dialog for an element action. On yes, it asks the web view to explode the
 * design, deselects everything in the editor, and then sends a cmdElementActionSelected event. The
 * event carries the caller id, the action type and the first element.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import com.dorderio.app.model.Event
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.core.util.AlertBuilder

internal class ProcessElementActionExplodeDialog(
    private val activity: EdgelessEditorActivity,
    private val item: ElementAction,
    private val elements: List<EditorElement>,
    private val callerId: Int
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(it: AlertBuilder<AlertDialog>) {
        buildElementActionDialog(it)
    }

    private fun buildElementActionDialog(dialog: AlertBuilder<AlertDialog>) {
        dialog.apply {
            positiveButton(R.string.yes) {
                activity.webView?.callDesignCommand("explode")
                activity.webView?.callEditorCommand("deselect_all")
                // The event is sent only after both web view commands, so it follows the editor
                // changes. firstOrNull gives a null elementId for an empty list instead of
                // throwing.
                Event("cmdElementActionSelected", number = callerId, selectAction = item.actionType, elementId = elements.firstOrNull()).send(0L)
            }
            // The cancel handler is empty, so dismissing the dialog changes nothing.
            negativeButton(android.R.string.cancel) {}
        }
    }
}

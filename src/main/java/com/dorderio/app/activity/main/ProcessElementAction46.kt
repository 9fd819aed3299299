package com.dorderio.app.activity.main

import android.support.v7.app.AlertDialog
import com.dorderio.pdf.R
import shared.core.app.model.EditorCommand
import shared.core.app.model.Element
import shared.core.app.model.ElementItem
import org.jetbrains.anko.AlertBuilder
import web.js.bridge.AppBridge

internal class ProcessElementAction46(
    private val activity: EdgelessEditorActivity,
    private val item: ElementItem,
    private val elements: List<Element>,
    private val callerId: Int
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(it: AlertBuilder<AlertDialog>) {
        buildElementActionDialog(it)
    }

    private fun buildElementActionDialog(dialog: AlertBuilder<AlertDialog>) {
        dialog.apply {
            // Only Yes acts: explode, deselect all, then report the chosen action with the first
            // element, or null if the list is empty.
            positiveButton(R.string.yes) {
                AppBridge.performAction(activity.webView, "explode")
                AppBridge.callEditor(activity.webView, "deselect_all")
                EditorCommand("cmdElementActionSelected", number = callerId, selectAction = item.actionType, elementId = elements.firstOrNull()).send(0L)
            }
            // Cancel closes the dialog with no editor call.
            negativeButton(android.R.string.cancel) {}
        }
    }
}

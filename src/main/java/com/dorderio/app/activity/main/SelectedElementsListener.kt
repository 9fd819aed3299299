/*
 * Turns the editor's selection array into the activity's selected elements and finally sends a
 * cmdEditorElementsSelected event with the activity's list. A text chosen inside a sticker is
 * expanded into the text plus its sticker, and the apply flag can start text editing on a lone
 * text.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType

import com.dorderio.app.model.Event

import org.json.JSONArray

internal class SelectedElementsListener(
    private val activity: EdgelessEditorActivity
) : (Boolean, JSONArray) -> Unit {

    override fun invoke(p1: Boolean, p2: JSONArray) {
        onSelectedElementsChanged(p1, p2)
    }

    private fun onSelectedElementsChanged(apply: Boolean, jaSelectedElements: JSONArray) {
        // The flag swallows exactly one callback, and no event is sent for it.
        if (activity.isClearingSelectedElements) {
            activity.isClearingSelectedElements = false
            return
        }

        var selectedElements = activity.selectedElementsFromJa(jaSelectedElements)

        // activity.selectedElements is not changed on this path, so the event still carries the
        // previous list.
        if (selectedElements.isEmpty()) {
            if (!activity.shouldSaveAfterEditingBackgroundVideo)
                activity.hideSelection()
        } else {
            activity.snackbarReference?.get()?.dismiss()
            activity.hideToolbar()

            val sticker = selectedElements.firstOrNull()
            // A text picked inside a sticker is selected together with that sticker
            val isStickerWithText = sticker != null && sticker.type == ElementType.sticker && !sticker.children.isNullOrEmpty() &&
                    sticker.innerSelection?.optString("type") == "text"

            if (isStickerWithText)
                // For innerSelection {"type":"text","index":0} the list becomes [children[0],
                // sticker]. When dialogClosedDuplicateSticker is set the text is dropped, leaving
                // only the sticker.
                selectedElements = listOf(sticker!!.children!![sticker.innerSelection!!.getInt("index")], sticker)
                        .drop(if (activity.dialogClosedDuplicateSticker != null) 1 else 0)
                        .toMutableList()

            activity.selectedElements = selectedElements
            activity.publishDuplicateText(activity.publishState)

            val first = activity.selectedElements.first()

            if (!activity.shouldSaveAfterEditingBackgroundVideo && !apply)
                activity.updateSelection(activity.selectedBreadth())

            // A sticker with text may hold two entries. When apply holds but the first element
            // isn't text, nothing further happens.
            if (apply && activity.selectedElements.size <= (if (isStickerWithText) 2 else 1)) {
                val type = first.type
                if (type == ElementType.text || type == ElementType.textInsideSticker)
                    activity.startTextEditing(first, true)
            } else
                activity.isSelectionUpdatePending = true
        }

        Event("cmdEditorElementsSelected", activity.selectedElements).send(0)
    }

}

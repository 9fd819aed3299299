/*
 * On confirmation, tells the web editor to explode and then deselect all, posts the selected
 * action for the first element, forgets that element's id, and runs RequestLayersAction via
 * runDelayed with 1000L.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed

class UngroupClickListener(
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
    private val elements: List<EditorElement>,
    private val callerId: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.webView?.callEditorCommand("explode")
        activity.webView?.callEditorCommand("deselect_all")
        // The elements list must be non-empty, because first() throws on an empty list.
        Event("cmdElementActionSelected", id = callerId, actionType = item.type, element = elements.first()).post(0L)
        activity.forgetElementId(elements.first().id)
        runDelayed(1000L, RequestLayersAction)
    }
}

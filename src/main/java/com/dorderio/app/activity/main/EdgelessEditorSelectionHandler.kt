package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import org.json.JSONArray

/**
 * The elements the editor page selected (or double-tapped): the first one becomes the selection and
 * its actions are shown; a double tap on an image or background asks the page to crop it.
 */
class EdgelessEditorSelectionHandler(
    private val activity: EdgelessEditorActivity
) : (Boolean, JSONArray) -> Unit {
    override fun invoke(doubleTapped: Boolean, elements: JSONArray) {
        val id = elements.optJSONObject(0)?.optString("id")?.ifEmpty { null } ?: return
        activity.updateSelection(id)
        activity.refreshActions()
        val type = activity.elements.firstOrNull { it.id == id }?.type
        if (doubleTapped && (type == ElementType.image || type == ElementType.background))
            activity.webView?.callEditorWithParams("crop", id)
    }
}

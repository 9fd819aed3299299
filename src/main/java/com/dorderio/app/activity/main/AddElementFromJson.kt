/*
 * Turns a JSON string into an editor element, adds it to the activity, then posts the
 * replace-image action after 300 ms.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.base.runDelayed
import org.json.JSONObject

internal class AddElementFromJson(private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(json: String) {
        // The page is null when there is no project, no pages list, or currentPage is out of
        // range.
        val page = if (activity.project?.pages != null) activity.project!!.pages!!.getOrNull(activity.currentPage) else null

        val element = EditorElement(JSONObject(json), activity.restrictions, page, activity, false)

        activity.addElements(listOf(element))

        runDelayed(300L, ReplaceImageAction)
    }
}

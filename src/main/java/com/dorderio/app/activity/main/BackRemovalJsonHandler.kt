/*
 * Parses a JSON array of editor elements and starts background removal on the first image element,
 * doing nothing when no element is an image.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import org.json.JSONArray

private class BackRemovalJsonHandler(private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(json: String) {
        with (activity) {
            parseEditorElements(JSONArray(json), true).firstOrNull { it.type == ElementType.image }?.let {
                startBackRemoval(it.id)
            }
        }
    }
}

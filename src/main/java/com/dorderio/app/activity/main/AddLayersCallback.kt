/*
 * Sends prepared layers as a cmdAddLayers event for this id. For an empty list, it instead tells
 * the activity's add-layers target that nothing was added.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event

class AddLayersCallback(private val activity: EdgelessEditorActivity, private val id: String) {
    fun addLayers(newLayers: List<EditorElement>) {
        if (newLayers.isNotEmpty()) {
            Event("cmdAddLayers", id, newLayers = newLayers).send(0)
        } else {
            EdgelessEditorActivity.addLayersTarget(activity)?.onNothingAdded()
        }
    }
}

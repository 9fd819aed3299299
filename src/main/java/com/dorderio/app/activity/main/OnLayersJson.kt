/*
 * Parses a layers JSON array and loads it through the activity. It then replaces each stored
 * editor layer and background layer with the loaded layer that has the same id, keeping the old
 * layer when there is no match. Finally it sends a cmdShowLayers event with the loaded layers and
 * the activity's editor layers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray

class OnLayersJson(private val activity: EdgelessEditorActivity) : (String) -> Unit {
    override fun invoke(s: String) {
        EdgelessEditorActivity.loadLayers(
            activity,
            EdgelessEditorActivity.parseLayers(activity, JSONArray(s), false)
        ) { layers ->
            val editorLayersFound = EdgelessEditorActivity.getEditorLayers(activity).map { layer ->
                layers.firstOrNull { it.id == layer.id } ?: layer
            }
            EdgelessEditorActivity.setEditorLayers(activity, editorLayersFound)

            val bgLayersFound = EdgelessEditorActivity.getBackgroundLayers(activity).map { layer ->
                layers.firstOrNull { it.id == layer.id } ?: layer
            }
            EdgelessEditorActivity.setBackgroundLayers(activity, bgLayersFound)

            Event(
                "cmdShowLayers",
                list = layers,
                list2 = EdgelessEditorActivity.getEditorLayers(activity),
                flag = false
            ).send(0L)
        }
    }
}

package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement


import org.jetbrains.anko.uiThread

import org.json.JSONObject
import org.jetbrains.anko.doAsync

/**
 * An action to prepare layers from the json string received from the web view.
 *
 * @property [activity] The editor activity.
 * @property [callback] The action to be performed after the layers are loaded.
 */
class PrepareLayersFromJsonAction(
  private val activity: EdgelessEditorActivity,
  private val id: String,
  private val callback: (List<EditorElement>) -> Unit

) {
  /**
   * Parsing and layer loading run off the main thread, and the callback runs on the UI thread.
   * Malformed json makes JSONObject throw inside the async block.
   */
  fun onJsonReceived(json: String) {
    activity.doAsync() {
      val layer = EditorElement(JSONObject(json), activity.pageId, false)
      // The parsed layer is passed both as the only element and as the layer argument.
      EdgelessEditorActivity.Companion.loadLayers(this@doAsync, mutableListOf(layer), true, activity.pageId, layer, 0) { layers ->
        uiThread { callback(layers) }
      }
    }
  }
}

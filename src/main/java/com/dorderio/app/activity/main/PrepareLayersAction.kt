package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * An action to prepare layers from a list of elements.
 *
 * @property [activity] The editor activity.
 * @property [elements] The elements to build the layers from.
 * @property [inSelection] Whether the elements are in selection or not.
 * @property [callback] The action to be performed after the layers are loaded.
 */
class PrepareLayersAction(
  private val activity: EdgelessEditorActivity,
  private val elements: List<*>,
  private val inSelection: Boolean,
  private val callback: (List<EditorElement>) -> Unit

) {
  /**
   * Must be called from an Anko async context. Layers load on that background context, and the
   * callback is delivered on the UI thread.
   */
  fun prepareLayersAsync(receiver: AnkoAsyncContext<EdgelessEditorActivity>) {
    EdgelessEditorActivity.Companion.loadLayers(receiver, elements, inSelection, activity.pageId, null, 0) { layers ->
      receiver.uiThread { callback(layers) }
    }
  }
}

/*
 * Handles one layer's children once its details are loaded. Nested layers go through a recursive
 * prepareLayers call one level deeper, and the result is spliced in before the layer; plain inner
 * layers are spliced in directly. Each branch calls CheckForCompletion.onElementPrepared after any
 * splice, or on its own when the layer has no children.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONObject
import com.dorderio.app.model.EditorElement
import com.dorderio.core.logging.Logger

class PrepareInnerLayers(
    private val id: String,
    private val context: AnkoAsyncContext<EdgelessEditorActivity>,
    private val logPrefix: String,
    private val layers: List<EditorElement>,
    private val inSelection: Boolean,
    private val restrictions: JSONObject,
    private val recursionLevel: Int,
    private val addInnerLayers: AddInnerLayers,
    private val checkForCompletion: CheckForCompletion
) {
    fun prepareInnerLayers(context: AnkoAsyncContext<EdgelessEditorActivity>, layer: EditorElement) {
        Logger.debug("$logPrefix prepareLayers layer $id preparing inner layers")

        // This local shadows the constructor's layers field and holds only this layer's nested
        // list.
        val layers = layer.nestedLayers

        if (layers != null) {
            EdgelessEditorActivity.prepareLayers(context, layers, inSelection, restrictions, layer, recursionLevel + 1) {
                addInnerLayers.addInnerLayers(layer, it)
                checkForCompletion.onElementPrepared()
            }
        } else {
            val innerLayers = layer.innerLayers

            // Nested layers take priority; innerLayers is only consulted when nestedLayers is
            // null.
            if (innerLayers != null) {
                addInnerLayers.addInnerLayers(layer, innerLayers)
                checkForCompletion.onElementPrepared()
            } else {
                checkForCompletion.onElementPrepared()
            }
        }
    }
}

/*
 * Loads the full design of one layer from the web view editor and puts it in place of the
 * placeholder element in the shared list. On failure it only logs a warning and counts the layer
 * as prepared, so the countdown can still finish. On success the JSON is parsed in a doAsync block
 * and the original origin is kept. The new element is then handed to PrepareInnerLayers, which
 * signals completion.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.pdf.R
import com.dorderio.app.model.ElementActionType
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONObject
import com.dorderio.app.model.EditorElement
import com.dorderio.core.logging.Logger
import org.jetbrains.anko.doAsync

class PrepareLayerDetails(
    private val id: String,
    private val layer: EditorElement,
    private val prepareInnerLayers: PrepareInnerLayers,
    private val context: AnkoAsyncContext<EdgelessEditorActivity>,
    private val logPrefix: String,
    private val layers: MutableList<EditorElement>,
    private val inSelection: Boolean,
    private val restrictions: JSONObject,
    private val recursionLevel: Int,
    private val addInnerLayers: AddInnerLayers,
    private val checkForCompletion: CheckForCompletion
) {
    fun loadDesign(activity: EdgelessEditorActivity) {
        val projectId = EdgelessEditorActivity.projectId(activity)
        // Falls back to the design index when the project, the page or its id is missing; this
        // value is used only in the warning.
        val designId = EdgelessEditorActivity.project(activity)?.pages?.getOrNull(EdgelessEditorActivity.designIndex(activity))?.id ?: EdgelessEditorActivity.designIndex(activity)

        activity.findViewById<WebView>(R.id.webView).getDesignWithParamAndDo(id, {
            Logger.warn("AppBridge.design.get('$id') failed for project $projectId and design $designId")

            checkForCompletion.onElementPrepared()
        }) { json ->
            context.weakRef.get()?.let {
                it.doAsync() {
                    val details = EditorElement(JSONObject(json), restrictions, false).apply {
                        origin = layer.origin

                        // Elements with an origin lose the layer order, group and crop actions
                        if (origin != null)
                            actions.removeAll { it.type in listOf(ElementActionType.LayerOrderAll, ElementActionType.Group, ElementActionType.Crop) }
                    }
                    // Replaces the element by position, so the original layer must still be in the
                    // list; otherwise indexOf gives -1 and the assignment throws.
                    layers[layers.indexOf(layer)] = details
                    Logger.debug("$logPrefix prepareLayers layer $id now has details")
                    // The async context is passed on, so any deeper prepareLayers call runs from
                    // this background block.
                    prepareInnerLayers.prepareInnerLayers(this, details)
                }
            }
        }
    }
}

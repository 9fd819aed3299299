/*
 * Handles the layer id returned after library text is placed. It stores the spacing and color as
 * that layer's model state in the web view, selects the layer, and then reports it to the
 * activity.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.R
import org.json.JSONObject
import com.dorderio.app.utilities.newJsonObject

class AddLibraryTextToCanvasSuccess(
    private val addLibraryTextToCanvas: EdgelessEditorAddTextToCanvas,
    private val spacing: JSONObject,
    private val color: String
) {
    fun handleText(layerIdResult: String) {
        val modelState = newJsonObject()
                .put("spacing", spacing)
                .put("color", color)

        // Strips surrounding double quotes, so a result of "t1" in quotes becomes t1.
        val layerId = layerIdResult.trim('"')
        addLibraryTextToCanvas.activity.findViewById<WebView>(R.id.webView).setDesignWithName(layerId, modelState.toString())
        addLibraryTextToCanvas.activity.findViewById<WebView>(R.id.webView).callEditorWithParams("select", layerId)

        EdgelessEditorActivity.onLayerAdded(addLibraryTextToCanvas.activity, layerId)
    }
}

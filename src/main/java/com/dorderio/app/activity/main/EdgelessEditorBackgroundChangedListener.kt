/*
 * Replaces the activity's background with a loaded one when the editor reports a background
 * change, provided the design has a background and no FlipAll action exists yet. The replacement
 * is taken from what withElements returns for "background". It is written into elements and layers
 * at the background position, the actions are rebuilt, and a cmdAddLayers event is sent with it.
 * If no loaded background has a source, the background is selected in the editor instead. That
 * uses the fragment's web view when a fragment exists, and the activity's web view otherwise.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.pdf.R
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorBackgroundChangedListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * When the design has a background and no flip action is offered yet, loads the background
     * elements and puts the first one with a source in place of the current background. Without
     * one, the background is selected in the editor instead.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // Both conditions must hold; otherwise the message is ignored.
        if (activity.elements.any { it.type == ElementType.background } &&
            activity.actions.none { it.actionType == ElementActionType.FlipAll }
        ) {
            activity.withElements("background") { backgrounds ->
                val backgroundIndex = activity.elements.indexOfFirst { it.type == ElementType.background }

                // The index is found inside the callback, so it reflects the list at that point;
                // -1 means no background is left and nothing happens.
                if (backgroundIndex > -1) {
                    // Only the first background with a non-null source is used; when none has one,
                    // or the list is empty, the ?: fallbacks run.
                    backgrounds.firstOrNull { it.source != null }?.let { flippedBackground ->
                        activity.elements[backgroundIndex] = flippedBackground
                        val layerIndex = activity.layers.indexOfFirst { it.type == ElementType.background }
                        // If layers holds no background entry, only elements is changed.
                        if (layerIndex > -1) activity.layers[layerIndex] = flippedBackground
                        activity.showActions(activity.buildElementActions())

                        Event(
                            "cmdAddLayers",
                            flippedBackground.id,
                            layers = Lists.singleton(flippedBackground)
                        ).send(0L)
                    } ?: activity.editorFragment?.let {
                        // This branch ends with refresh, which returns a non-null Unit, so the
                        // last fallback runs only when editorFragment is null.
                        it.view!!.findViewById<WebView>(R.id.webView).callEditorWithParams(
                            "select",
                            "background"
                        )
                        it.refresh()

                    } ?: activity.findViewById<WebView>(R.id.webView).callEditorWithParams("select", "background"
                    )
                }
            }
        }
    }
}

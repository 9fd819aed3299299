/*
 * Splices a group of inner layers into the shared layer list at the position of a given layer, so
 * they land just before it. It holds the lock on the shared waiting counter array while doing so.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.logging.Logger

class AddInnerLayers(
    private val waiting: Array<Int>,
    private val layers: MutableList<EditorElement>,
    private val logPrefix: String
) {
    fun addInnerLayers(layer: EditorElement, innerLayers: List<EditorElement>) {
        synchronized(waiting) {
            // The layer must still be in the list; otherwise indexOf gives -1 and addAll(-1, ...)
            // throws.
            val index = layers.indexOf(layer)
            Logger.debug("$logPrefix prepareLayers adding ${innerLayers.size} inner layers at position $index")
            layers.addAll(index, innerLayers)
        }
    }
}

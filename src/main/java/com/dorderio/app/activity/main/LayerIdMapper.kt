/*
 * Returns the id of the given editor element unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class LayerIdMapper {
    companion object {
        fun getId(layer: EditorElement): String {
            return layer.id
        }
    }
}

/*
 * Builds a background-type editor element with the given id and value, appends it to the supplied
 * list, and returns that same element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.model.EditorElement

class AddBackgroundLayer {
    companion object {
        fun addBackgroundLayer(list: MutableList<EditorElement>, id: String = "background", value: String? = null) =
                EditorElement(id, ElementType.background).apply {
                    this.value = value
                    list.add(this)
                }
    }
}

/*
 * Counts down a shared counter of pending element preparations and, when it reaches zero, hands
 * the finished layer list to the callback. At recursion level 0 it copies the layers and inserts a
 * fresh background after each background that has content. Outside a selection it also makes sure
 * a background exists, and it then sorts the copy with LayerOrderComparator. Deeper levels pass
 * their list through unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.model.EditorElement
import com.dorderio.core.logging.Logger
import com.dorderio.core.util.log

class CheckForCompletion(
    private val waiting: Array<Int>,
    private val logPrefix: String,
    private val recursionLevel: Int,
    private val layers: MutableList<EditorElement>,
    private val inSelection: Boolean,
    private val callback: (List<EditorElement>) -> Unit
) {
    fun onElementPrepared() {
        // Decrementing under the same lock AddInnerLayers uses gives each caller a distinct count,
        // so only one caller can see zero.
        val remaining = synchronized(waiting) {
            --waiting[0]
        }

        Logger.debug("$logPrefix prepareLayers waiting for $remaining elements")

        if (remaining == 0) {
            // Add a background layer if there isn't one
            val newLayers = if (recursionLevel > 0) {
                layers
            } else {
                mutableListOf<EditorElement>().apply {
                    var lastBgLayer: EditorElement? = null
                    var newBg: EditorElement? = null

                    // For example, layers [a, bg(with content), b] become [a, bg, new bg, b]
                    // before sorting.
                    for (layer in layers) {
                        add(layer)

                        if (layer.type == ElementType.background) {
                            if (layer.content == null) {
                                lastBgLayer = layer
                            } else {
                                // The copy has the same id and value but no content, and is added
                                // right after its source; newBg keeps only the last such copy.
                                newBg = EditorElement(layer.id, ElementType.background).apply {
                                    value = layer.value
                                    add(this)
                                }

                                lastBgLayer = layer
                            }
                        }
                    }

                    if (!inSelection) {
                        if (lastBgLayer == null)
                            // addBackgroundLayer appends the new background to the copy being
                            // built, and the same element is also appended to the source layers
                            // list.
                            layers += AddBackgroundLayer.addBackgroundLayer(this)
                        else if (newBg != null)
                            layers += newBg
                    }

                    if (size > 1)
                        sortWith(LayerOrderComparator(this@CheckForCompletion))
                }
            }

            val logMessage = "$logPrefix Prepared layers: ${newLayers.joinToString { it.id }}"
            Logger.debug("$logPrefix prepareLayers returning: ${newLayers.joinToString { it.id }}")
            log(logMessage)
            callback(newLayers)
        }
    }
}

/*
 * Clears a layer's URLs, thumbnail file and loading flag for an event, then may regenerate the
 * thumbnail and broadcast a reload command.
 */
package com.dorderio.app.fragments.editor

import androidx.core.util.set
import com.dorderio.app.model.Event
import com.dorderio.core.base.runOnUi

internal suspend fun SimpleEditor.reloadLayer(event: Event) {
    val id = event.id!!

    val layer = layers?.firstOrNull { it.id == id }

    loadingStates[id.hashCode()] = false

    layer?.url = null
    layer?.thumbUrl = null
    layer?.thumbFile?.delete()

    // Skipped when the event asks for a reset or no layer matches the id.
    if (event.reset != true && layer != null)
        reloadThumbnail(layer) {
            loadingStates[it.id.hashCode()] = false

            it.url = null
            it.thumbUrl = null

            it.thumbFile.delete()

            runOnUi {
                Event("cmdReloadLayer", it.id, this@reloadLayer.hashCode()).send()
            }
        }
}

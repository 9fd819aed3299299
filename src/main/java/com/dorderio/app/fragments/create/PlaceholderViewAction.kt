/*
 * Handles a tap on a placeholder. An empty one, with no URL and no local path, opens the menu. A
 * filled one is cleared and removed, and a cancel event is posted.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Event

class PlaceholderViewAction(
    private val filler: TemplatePlaceholderFiller,
    private val view: TemplatePlaceholderFiller.PlaceholderView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val item = filler.placeholders[position]

        if (item.url == null && item.localPath == null) {
            filler.showPlaceholderMenu(view.itemView, position)
        } else { // Action as delete
            item.clearUpload()

            filler.deleteItem(position)
            // For position 3 the payload is the filler's event prefix followed by ###3.
            Event("cmdPhotoUploadCancel", "${filler.getEventPrefix()}###$position").post()
        }
    }
}

package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template

/**
 * restrictedItem must be non-null here. With restricted items, position 5 and the first Template
 * at index 2 give previewFileAt(3).
 */
suspend fun GeneratedTemplates.loadPreviewSvgFile(restrictedItem: Template?, position: Int) =
    if (hasRestrictedItems())
        // Index relative to the first template in the list
        restrictedItem!!.previewFileAt(position - items.indexOfFirst { it is Template })
    else
        restrictedItem!!.previewFile()

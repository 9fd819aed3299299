package com.dorderio.app.fragments.create

import android.app.Activity
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.utilities.categoryOrder
import com.dorderio.app.utilities.formatIds
import com.dorderio.app.utilities.saveCustomFormats
import com.dorderio.app.utilities.saveCategoryOrder
import com.dorderio.app.utilities.saveFormatIds
import com.dorderio.core.util.uiDispatcher
import kotlinx.coroutines.withContext

/**
 * Saves the remaining custom formats and drops this item's id from their saved order.
 */
suspend fun deleteCustomFormat(fo: FormatOrder, item: FormatCategory) {
    saveCustomFormats(fo.customFormats)
    val ordered = formatIds("CUSTOM_FORMATS")
    ordered.remove(item.id)
    saveFormatIds(ordered, "CUSTOM_FORMATS")
    if (fo.customFormatLeaves.isNotEmpty()) {
        fo.items.find { it.key == "CUSTOM_FORMATS" }?.updateFormats(fo.customFormatLeaves)
    } else {
        // The custom formats category is empty now, so drop it altogether
        withContext(uiDispatcher) {
            removeCustomFormat(fo)
        }?.setRemoved(true)
        fo.expandedPosition = null
        val keys = categoryOrder()
        // The key is removed only from a saved category order. An empty one is not written back.
        if (keys.isNotEmpty()) {
            keys.remove("CUSTOM_FORMATS")
            saveCategoryOrder(keys)
        }

        fo.formatsRepository.refresh()
    }
    fo.activity?.setResult(Activity.RESULT_OK)
}

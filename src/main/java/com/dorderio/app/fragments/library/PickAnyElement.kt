/*
 * Builds the callback that runs when a brand kit element is picked. It hides the cell's progress,
 * ends loading for the key and updates the cell. It then routes the result to text editing,
 * placeholder display, media picking or an event broadcast.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.core.util.instanceKey

internal class PickAnyElement<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<T>,
    private val key: String,
    private val v: View
) {

    /**
     * The argument may be null, and the value returned by updateElement, not the argument, decides
     * which branch runs below.
     */
    val pickElement = { it: BrandKitItem? ->
        holder.setProgressShown(false)
        placeholders.finishLoading(key)
        val brandKitItem = holder.updateElement(v as ViewGroup, key, it)

        when {
            // Branch order matters: in the editor, an item with text is edited inline in
            // placeholder mode, and otherwise it opens the text editor.
            placeholders.placeholderMode && placeholders.brandKitContext.isEditorContext() && !brandKitItem?.text().isNullOrEmpty() -> holder.editElementText(v as ViewGroup, key, brandKitItem!!)
            placeholders.brandKitContext.isEditorContext() && !brandKitItem?.text().isNullOrEmpty() -> placeholders.openTextEditor(brandKitItem!!)
            // Reached in placeholder mode for a null item, or for an editor-context item whose
            // text is empty.
            placeholders.placeholderMode && (brandKitItem == null || placeholders.brandKitContext.isEditorContext()) -> holder.showPlaceholder(v as ViewGroup, key, brandKitItem)
            // In any other case, a non-null item goes to the active media picking flow if one is
            // set.
            brandKitItem != null && placeholders.mediaPickingFlow != null -> placeholders.pickItem(brandKitItem, placeholders.mediaPickingFlow!!)
            // Nothing else handled the selection, so broadcast it
            else -> Event("cmdBrandKitElementSelected", instanceKey(placeholders), data = brandKitItem, brandKitContext = placeholders.brandKitContext).send()
        }
    }
}

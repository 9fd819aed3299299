/*
 * Builds a pick callback for text-only elements. After hiding progress, ending loading and
 * updating the cell, it either edits the text inline or shows the placeholder.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitItem

internal class PickTextOnlyElement<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<T>,
    private val key: String,
    private val v: View
) {

    val pickElement = { it: BrandKitItem? ->
        holder.setProgressShown(false)
        placeholders.finishLoading(key)
        val brandKitItem = holder.updateElement(v as ViewGroup, key, it)

        when {
            // Any item with non-empty text is edited inline, whatever the mode or context.
            !brandKitItem?.text().isNullOrEmpty() -> holder.editElementText(v as ViewGroup, key, brandKitItem!!)
            // Without text, the placeholder appears only in placeholder mode, and otherwise
            // nothing happens.
            placeholders.placeholderMode -> holder.showPlaceholder(v as ViewGroup, key, brandKitItem)
            else -> {}
        }
    }
}

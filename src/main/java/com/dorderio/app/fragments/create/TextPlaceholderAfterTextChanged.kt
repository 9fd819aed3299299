/*
 * Writes edited text back into the filler's item at the holder's current position after each
 * change.
 */
package com.dorderio.app.fragments.create

import android.text.Editable

internal class TextPlaceholderAfterTextChanged(
    private val holder: TemplatePlaceholderFiller.TextPlaceholderViewHolder,
    private val filler: TemplatePlaceholderFiller
) : (Editable) -> Unit {
    override fun invoke(s: Editable) {
        // The edit is dropped when positionOrNull gives null or the position is past the end of
        // items; otherwise value becomes the whole text.
        holder.positionOrNull()?.let { filler.items.getOrNull(it) }?.value = s.toString()
    }
}

package com.dorderio.app.fragments.create

internal class TextPlaceholderOnTextChanged(
    private val holder: TemplatePlaceholderFiller.TextPlaceholderViewHolder,
    private val filler: TemplatePlaceholderFiller
) : (CharSequence, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only react when the holder is bound to an existing placeholder
        holder.positionOrNull()?.let { position ->
            filler.items.getOrNull(position)?.let {
                holder.onPlaceholderTextChanged(it, s)
            }
        }
    }
}

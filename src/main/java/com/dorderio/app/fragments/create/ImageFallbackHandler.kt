package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.recycler.RecyclerViewHolder

/** Falls back to loading the original image when the fallback image failed to load */
internal class ImageFallbackHandler(
    private val item: TemplatePlaceholder,
    private val holder: RecyclerViewHolder<TemplatePlaceholder>,
    private val filler: TemplatePlaceholderFiller,
    private val position: Int
) {
    fun onFallbackFailed(r: RecyclerViewHolder<TemplatePlaceholder>, it: Boolean) {
        // A successful fallback is kept. On failure the original loads through the constructor's
        // holder, not r.
        if (!it) {
            loadOriginal(item, holder, filler, position)
        }
    }
}

/*
 * Loads a template row's image once the list is laid out, resized by resizeForItem to fit. When
 * template pages are shown and a restricted item exists, the image comes from its pages; otherwise
 * the item's own URL loads, with a callback that may load a fallback.
 */
package com.dorderio.app.fragments

import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.RequestCreator
import com.dorderio.app.model.Template
import com.dorderio.core.base.dpAsPx
import com.dorderio.core.util.resizeForItem

class ItemLaidOutHandler(
    private val owner: Templates.ViewHolder,
    private val restrictedItem: RestrictedTemplate?,
    private val position: Int,
    private val item: Template
) {

    /**
     * Loads the item's image once the list is laid out, so that it can be sized to fit the list.
     */
    fun onLaidOut(view: RecyclerView) {
        val modification = { creator: RequestCreator ->
            creator.resizeForItem(owner.templates, view, 10.dpAsPx, view.paddingTop - view.height)
        }

        if (owner.templates.showsTemplatePages() && restrictedItem != null) {
            val pages = restrictedItem.pages

            with(owner.templates) {
                // Earlier entries that are not RestrictedTemplate are skipped, so position 5 with
                // two such entries before it reads pages[3].
                val n = items().subList(0, position).count { it !is RestrictedTemplate }

                loadImage(pages[position - n].thumbnailUrl(restrictedItem), owner.imageView, owner.imageTarget, modification)
            }
        } else {
            fun onItem(requestFailed: Boolean) {
                // The position check keeps a holder that was recycled for another row from getting
                // this item's image.
                if (!requestFailed && owner.currentPosition() == position) {
                    item.fallbackImageUrl?.takeIf { it.isNotEmpty() }?.let {
                        owner.templates.loadImage(it, owner.imageView, owner.imageTarget, modification)
                    }
                }
            }

            owner.templates.loadImage(item.imageUrl(), owner.imageView, owner.imageTarget, modification, ::onItem)
        }
    }
}

/*
 * Gives text and section rows the whole grid width and leaves every other row to the base lookup's
 * span size.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplateAssetType
import com.dorderio.core.base.recycler.RecyclerSpanSizeLookup as BaseSpanSizeLookup
import com.dorderio.core.base.recycler.Recycler

class RecyclerSpanSizeLookup (recycler: Recycler<*>) : BaseSpanSizeLookup(recycler) {

    /**
     * With no recycler attached the span is 1. The view type is checked only for a non-null,
     * non-extra item at the adjusted index.
     */
    override fun getSpanSize(position: Int) = recycler?.run {
        val i = adjustPosition(position)
        // text and section rows take the full span
        if (items.getOrNull(i) != null && !isExtraItem(i))
            getItemViewType(i).let {
                if (it == TemplateAssetType.TEXT.ordinal || it == TemplateAssetType.SECTION.ordinal) spanCount()
                else super.getSpanSize(position)
            }
        else super.getSpanSize(position)
    } ?: 1

}

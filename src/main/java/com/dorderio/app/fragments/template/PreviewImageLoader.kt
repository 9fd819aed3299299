/*
 * Prepares a Picasso request for a template preview. A Template item first has its print product
 * applied to the request through the legacy backend, while other DesignTemplate items skip that
 * step. The request is then fitted to the holder's cell.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Item
import com.dorderio.app.model.Size
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.fitToCell
import com.dorderio.core.base.dp
import com.dorderio.core.base.dpF
import com.dorderio.core.base.isWideLayout
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

fun Recycler<Item>.loadPreviewImage(it: RequestCreator, item: DesignTemplate, holder: TemplateSection.TemplatePreviewViewHolder) {
    (item as? Template)?.printProduct()?.applyTo(it, throughLegacyBackend = true)
    // The size falls back to 100 by 100 when previewSize() is null, and the last flag is true for
    // any nonzero item id.
    fitToCell(it, holder.previewSize() ?: Size(100, 100), this@loadPreviewImage, recyclerView, 32.dp, 8.dpF.toInt(), isWideLayout(fragment?.activity), item.id != 0L)
}

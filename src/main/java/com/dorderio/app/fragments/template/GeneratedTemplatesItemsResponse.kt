/*
 * Applies one fetched page: moves the pagination offset, replaces or appends items, then ends the
 * refresh.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Item
import kotlin.jvm.internal.Ref

internal fun GeneratedTemplates.applyItemsResponse(
    refresh: Boolean,
    entries: Ref.IntRef,
    limit: Int,
    items: List<Item>
) {
    // A refresh restarts the offset at zero, so the offset becomes just this page's entry count.
    if (refresh)
        pagination.offset = 0

    pagination.offset += entries.element
    // A full page means more may follow: with limit 20, 20 entries give true and 15 give false.
    pagination.hasMore = entries.element >= limit

    if (refresh)
        setItems(items)
    else
        addItems(items)

    finishRefresh()
}

package com.dorderio.app.model

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.core.base.recycler.Recycler
import java.util.WeakHashMap

/** How far a paginated list has loaded: the next page to fetch and whether the server has more. */
class PaginationState {
    var nextPage = 0
    var hasMore = false

    fun hasMore() = hasMore
}

private val paginationStates = WeakHashMap<Recycler<*>, PaginationState>()

/** The pagination of this list; a list that never loaded a page has no more pages. */
fun Recycler<*>.paginationState(): PaginationState = synchronized(paginationStates) {
    paginationStates.getOrPut(this) { PaginationState() }
}

/**
 * A next page is due when the last visible row is within [lastVisiblePositionOffset] rows of the
 * end of the list (which may be empty only if [canHaveMorePagesIfEmpty]) and [hasMorePages].
 */
fun Recycler<*>.shouldLoadNextPage(canHaveMorePagesIfEmpty: Boolean, lastVisiblePositionOffset: Int, hasMorePages: () -> Boolean): Boolean {
    if (items.isEmpty() && !canHaveMorePagesIfEmpty) return false
    val lastVisible = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        else -> return false
    }
    val count = adapter?.itemCount ?: 0
    return lastVisible >= count - 1 - lastVisiblePositionOffset && hasMorePages()
}

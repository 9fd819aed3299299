package com.dorderio.app.model

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerDialogFragment
import java.util.WeakHashMap

/** How far a paginated list has loaded: the next page to fetch and whether the server has more. */
class PaginationState {
    var nextPage = 0
    /** The server's mark of the next page, for APIs that page by cursor. */
    var cursor: String? = null
    var hasMore = false

    fun hasMore() = hasMore
}

private val paginationStates = WeakHashMap<Any, PaginationState>()

/** The pagination of this list; a list that never loaded a page has no more pages. */
fun Recycler<*>.paginationState(): PaginationState = synchronized(paginationStates) {
    paginationStates.getOrPut(this) { PaginationState() }
}

/** The pagination of this dialog's list. */
fun RecyclerDialogFragment<*>.paginationState(): PaginationState = synchronized(paginationStates) {
    paginationStates.getOrPut(this) { PaginationState() }
}

/**
 * A next page is due when the last visible row is within [lastVisiblePositionOffset] rows of the
 * end of the list (which may be empty only if [canHaveMorePagesIfEmpty]) and [hasMorePages].
 */
fun Recycler<*>.shouldLoadNextPage(canHaveMorePagesIfEmpty: Boolean, lastVisiblePositionOffset: Int, hasMorePages: () -> Boolean): Boolean =
    shouldLoadNextPage(items.isEmpty(), layoutManager, adapter?.itemCount ?: 0, canHaveMorePagesIfEmpty, lastVisiblePositionOffset, hasMorePages)

fun RecyclerDialogFragment<*>.shouldLoadNextPage(canHaveMorePagesIfEmpty: Boolean, lastVisiblePositionOffset: Int, hasMorePages: () -> Boolean): Boolean =
    shouldLoadNextPage(items.isEmpty(), layoutManager, layoutManager?.itemCount ?: 0, canHaveMorePagesIfEmpty, lastVisiblePositionOffset, hasMorePages)

private fun shouldLoadNextPage(isEmpty: Boolean, layoutManager: RecyclerView.LayoutManager?, count: Int, canHaveMorePagesIfEmpty: Boolean, lastVisiblePositionOffset: Int, hasMorePages: () -> Boolean): Boolean {
    if (isEmpty && !canHaveMorePagesIfEmpty) return false
    val lastVisible = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        else -> return false
    }
    return lastVisible >= count - 1 - lastVisiblePositionOffset && hasMorePages()
}

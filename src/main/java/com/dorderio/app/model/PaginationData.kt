package com.dorderio.app.model

import java.util.concurrent.ConcurrentHashMap

/** How far a paged list was loaded: the last page fetched (0 before the first) and whether more follow. */
class PaginationData {
    var page = 0
    var hasMore = true
    /** How many items an offset-paged list has loaded. */
    var offset = 0
}

private val paginations = ConcurrentHashMap<String, PaginationData>()

/** The pagination of the list stored under [dataKey], kept while the app runs. */
fun paginationData(dataKey: String): PaginationData = paginations.getOrPut(dataKey) { PaginationData() }

/** The pagination of [fragment]'s paged list, kept under its screen's name. */
fun paging(fragment: com.dorderio.core.fragment.ScreenFragment): PaginationData = paginationData("paging_${fragment.name}")

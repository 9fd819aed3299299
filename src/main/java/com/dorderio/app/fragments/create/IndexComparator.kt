package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

/**
 * Sorts formats by the position of their id within a list.
 */
class IndexComparator<T : Any>(private val order: List<String>) : Comparator<T> {
    /**
     * Ids absent from order get index -1, so they sort before every listed id; non-LayoutFormat
     * items fail the cast.
     */
    override fun compare(o1: T, o2: T) =
        ((o1 as LayoutFormat).id.let(order::indexOf)).compareTo((o2 as LayoutFormat).id.let(order::indexOf))
}

package com.dorderio.app.fragments

import com.dorderio.core.fragment.RecyclerScreenFragment

/** Binds the row of [item] anew, if it is listed. */
fun <T> RecyclerScreenFragment<T>.refreshItem(item: T) {
    items.indexOf(item).takeIf { it >= 0 }?.let(::refreshItemAt)
}

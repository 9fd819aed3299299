@file:JvmName("CollectionsKt")

package com.pspdfkit.internal.utilities

/** Returns an ArrayList of all elements. */
public fun <E> Collection<out E>.toArrayList(): ArrayList<E> {
    // Always a new list, so later changes to it leave the source collection unchanged.
    return ArrayList(this)
}

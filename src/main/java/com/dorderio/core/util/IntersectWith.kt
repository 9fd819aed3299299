package com.dorderio.core.util

/** The elements this and [other] both hold. */
infix fun <T> Iterable<T>.intersectWith(other: Iterable<T>): Set<T> = intersect(other.toSet())

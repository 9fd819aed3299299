package com.pspdfkit.internal.utilities

import java.util.ArrayDeque

/**
 * Simple object pool, don't use for more complex scenarios.
 *
 * Note that the pool is not thread safe!
 *
 * The pool should be used from a single thread only.
 */
class ObjectPool<T>(private val creator: ObjectCreator<T>, private val itemLimit: Int) {
    private val pool: ArrayDeque<T> = ArrayDeque()

    private fun trimToSize() {
        // add appends at the tail and pop takes from the head, so trimming discards the oldest
        // returned objects first. With itemLimit 0, nothing is kept and every getObject creates.
        while (pool.size > itemLimit) {
            pool.pop()
        }
    }

    /**
     * Hands out the oldest pooled object first.
     */
    fun getObject(): T {
        return if (pool.isEmpty()) {
            creator.create()
        } else pool.pop()
    }

    fun returnObject(pooledObject: T) {
        // java.util.ArrayDeque rejects null with a NullPointerException, so pooled objects must be
        // non-null.
        pool.add(pooledObject)
        trimToSize()
    }

    fun returnObjects(pooledObjects: Collection<T>) {
        pool.addAll(pooledObjects)
        trimToSize()
    }

    fun interface ObjectCreator<T> {
        fun create(): T
    }
}

/*
 * Wraps a reentrant read-write lock with an id; lock calls return the lock itself, and each must
 * be matched by an unlock call.
 */
package com.pspdfkit.internal.utilities

import java.util.concurrent.locks.ReentrantReadWriteLock

internal class ScopedReadWriteLock(
    val id: String,
    private val lockStore: ScopedReadWriteLockStore
) : ReentrantReadWriteLock() {

    /**
     * Called only when the garbage collector finalizes this object, which hands it back to
     * lockStore.
     */
    protected fun finalize() {
        lockStore.releaseLock(this)
    }

    fun lockRead(): ScopedReadWriteLock {
        readLock().lock()
        return this
    }

    fun lockWrite(): ScopedReadWriteLock {
        writeLock().lock()
        return this
    }

    fun unlockRead() {
        readLock().unlock()
    }

    /**
     * Throws IllegalMonitorStateException if the calling thread does not hold the write lock.
     */
    fun unlockWrite() {
        writeLock().unlock()
    }
}

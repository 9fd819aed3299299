/*
 * Holds a string in memory backed by an optional file, with file work run on the given dispatcher.
 * Writes, deletes and timestamp updates are queued on a private scope and run one at a time under
 * a mutex, so they may finish after the call returns. Read loads the file once under that same
 * mutex and then serves the memory copy.
 */
package com.dorderio.app.network.model

import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.withContextOrNull
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CacheFile(
    private val file: File? = null,
    private val accessDispatcher: CoroutineDispatcher
) {

    /**
     * The SupervisorJob keeps one failed queued block from cancelling the blocks queued after it.
     */
    private val fileAccessScope = CoroutineScope(accessDispatcher + SupervisorJob())
    private val mutexFileAccess = Mutex()

    private var data: String? = null

    fun delete() {
        data = null

        doIoWithLock {
            file?.delete()
        }
    }

    // Runs the block asynchronously on the file access scope while holding the file mutex
    private fun doIoWithLock(block: () -> Unit) {
        fileAccessScope.launch {
            mutexFileAccess.withLock {
                block()
            }
        }
    }

    suspend fun exists(): Boolean = withContextOrNull(accessDispatcher) {
        data != null || file?.exists() == true
    } == true

    /**
     * Falls back to 0 when there is no file or it holds fewer than 9 bytes.
     */
    suspend fun lastUpdated(): Long = withContextOrNull(accessDispatcher) {
        file?.takeIf { it.length() >= 9 }?.lastModified()
    } ?: 0L

    suspend fun read(): String? {
        return withContext(accessDispatcher) {
            data?.let { return@withContext it }
            mutexFileAccess.withLock {
                // Checked again under the lock because another caller may have loaded the file
                // while this one waited; a failed read leaves data null, so the next call tries
                // again.
                data?.let { return@withContext it }

                data = try {
                    file?.readText()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    null
                }
            }

            data
        }
    }

    fun write(data: String?) {
        // Writing the same value only refreshes the file's modification time. A null value is
        // written as empty text, and this.data changes only once the queued block runs.
        if (data == this.data) {
            doIoWithLock {
                file?.setLastModified(System.currentTimeMillis())
            }
            return
        }

        doIoWithLock {
            this.data = data

            try {
                file?.createNewFile()
                file?.writeText(data ?: "")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                ErrorReporter.w(5, e)
            }
        }
    }
}

package com.dorderio.app.ui

import com.dorderio.app.model.ErrorInfo
import com.dorderio.core.util.ErrorReporter
import di.AppDispatchers
import kotlinx.coroutines.withContext

/**
 * The application's one error handler: logs each error on the io dispatcher, and the same status
 * code only once within [timeout] ms.
 */
class GlobalErrorHandlerImpl(
    private val dispatchers: AppDispatchers,
    private val timeout: Long
) : ErrorHandler {
    private val lastHandled = HashMap<Int, Long>()

    override suspend fun handle(error: ErrorInfo) {
        val now = System.currentTimeMillis()
        synchronized(lastHandled) {
            val last = lastHandled[error.code]
            if (last != null && now - last < timeout)
                return
            lastHandled[error.code] = now
        }
        withContext(dispatchers.io) {
            ErrorReporter.log("Request failed (${error.code}): ${error.reason}")
        }
    }
}

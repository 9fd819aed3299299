package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import kotlinx.coroutines.CoroutineScope

// Reports to the callback that no project is available
class RetryCallback(private val callback: suspend (Project?) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is ignored, and the callback always receives null.
        callback(null)
    }
}

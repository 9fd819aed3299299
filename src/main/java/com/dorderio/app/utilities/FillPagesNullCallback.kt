/*
 * Reports no project by invoking the callback with null.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.fillPagesNullCallback(callback: suspend (Project?) -> Unit) =
    callback(null)

/*
 * Builds a coroutine block that calls the callback on the caller with a null file.
 */
package com.dorderio.app.model

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

fun <T : Context> notifyWithoutFile(
    callback: suspend T.(File?) -> Unit,
    caller: T
): suspend CoroutineScope.() -> Unit = {
    callback(caller, null)
}

package com.dorderio.app

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps [block] as a coroutine body that simply runs it.
 */
fun asyncBlock(block: suspend () -> Unit): suspend CoroutineScope.() -> Unit = {
    block()
}

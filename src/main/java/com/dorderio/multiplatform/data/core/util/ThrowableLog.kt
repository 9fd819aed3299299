package com.dorderio.multiplatform.data.core.util

/**
 * Logs this throwable at [logLevel]: with its stack trace, or else only its message (the class
 * name when it has none).
 */
fun Throwable.log(logLevel: Int = ERROR, stackTrace: Boolean = true) {
    if (stackTrace)
        log(logLevel, this)
    else
        log(logLevel, message ?: this::class.simpleName ?: UNKNOWN_CLASS)
}

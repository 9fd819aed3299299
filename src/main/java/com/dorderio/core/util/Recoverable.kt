package com.dorderio.core.util

/** Reports this as a fault the app recovered from (a warning, not a crash). */
fun Throwable.recoverable() = reportNonFatal(this)

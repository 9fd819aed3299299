package com.dorderio.core.util

/** A permission request's results are empty when the user cancelled it. */
fun IntArray.isCancelled(): Boolean = isEmpty()

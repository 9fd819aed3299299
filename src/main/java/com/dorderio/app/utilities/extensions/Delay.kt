package com.dorderio.app.utilities.extensions

import com.dorderio.core.base.runDelayed

/** Runs [action] on the main thread after [millis]. */
fun delay(millis: Long, action: () -> Unit) = runDelayed(millis, action)

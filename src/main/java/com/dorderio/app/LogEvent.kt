package com.dorderio.app

/** Sends the bus command [event] to the screens ([EventLogger.logEvent]). */
fun logEvent(event: String) = EventLogger.logEvent(event)

package com.dorderio.app.utilities

/** Tracks a push event (opened, received) with the push's attributes. */
fun trackEvent(name: String, attributes: Map<String, String>) = Analytics.track(name, attributes)

suspend fun awaitTrackEvent(name: String, attributes: Map<String, String>) = trackEvent(name, attributes)

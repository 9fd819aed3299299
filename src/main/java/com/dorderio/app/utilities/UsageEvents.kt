package com.dorderio.app.utilities

/** A usage event of the app session (start, stop, pause, resume) goes to the app's analytics. */
fun sendUsageEvent(type: String, sessionId: String, sessionStart: Long, sessionEnd: Long) =
    Analytics.track(type, mapOf("session_id" to sessionId, "session_start" to sessionStart, "session_end" to sessionEnd))

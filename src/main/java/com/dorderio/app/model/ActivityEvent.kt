package com.dorderio.app.model

import com.dorderio.core.util.CoreEvent

/** The session ended with the activity of [lastActivityHashCode] last; [toBackground] when the app went to the background. */
class ActivityEvent(val lastActivityHashCode: Int, val toBackground: Boolean) : CoreEvent

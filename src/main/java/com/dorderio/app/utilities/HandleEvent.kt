package com.dorderio.app.utilities

import com.dorderio.app.model.Event
import com.dorderio.core.activity.ToolbarActivity

/**
 * The bus commands a screen does not take itself, handed on to the handler its host [activity]
 * shares with the other screens. No command in the build is shared that way yet, so an event that
 * reaches here is left to the screens that subscribe to it.
 */
@Suppress("UNUSED_PARAMETER")
fun handleEvent(activity: ToolbarActivity, event: Event) {
}

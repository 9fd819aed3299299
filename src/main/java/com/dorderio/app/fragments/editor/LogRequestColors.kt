package com.dorderio.app.fragments.editor

import com.dorderio.app.EventLogger

/** Sends the command that requests the colors again */
internal object LogRequestColors : () -> Unit {
    /**
     * Invoking this only logs one event under this fixed name, nothing else.
     */
    override fun invoke() {
        EventLogger.logEvent("cmdRequestColors")
    }
}

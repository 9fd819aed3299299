package com.dorderio.app.fragments.editor

import com.dorderio.app.EventLogger
import com.dorderio.app.sendCommand

/** Sends the command that requests the colors again */
internal object LogRequestColors : () -> Unit {
    /**
     * Invoking this logs one event under this fixed name and sends that command.
     */
    override fun invoke() {
        EventLogger.logEvent("cmdRequestColors")
        sendCommand("cmdRequestColors")
    }
}

package com.dorderio.app

import com.dorderio.app.model.Event

/** Sends [command] on the bus, with no data, to whoever handles it (the editor for its requests). */
fun sendCommand(command: String) = Event(command).send()

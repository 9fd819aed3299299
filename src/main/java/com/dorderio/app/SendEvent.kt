package com.dorderio.app

import com.dorderio.app.model.Event

/** Posts the command [command] on the app's event bus. */
fun sendEvent(command: String) = Event(command).send()

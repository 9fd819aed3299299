package com.dorderio.app

import com.dorderio.app.model.Event

/** Posts this command name as an [Event] with nothing else, for whichever screen handles it. */
fun String.postCommand() = Event(this).post()

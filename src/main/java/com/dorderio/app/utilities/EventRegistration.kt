package com.dorderio.app.utilities

import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

/** From now on this object hears the app's bus events (its onEventMainThread methods); one with none hears nothing. */
fun Any.registerForEvents() {
    if (!EventBus.getDefault().isRegistered(this))
        try { EventBus.getDefault().register(this) } catch (e: EventBusException) { }
}

/** This object hears no more bus events. */
fun Any.unregisterFromEvents() = EventBus.getDefault().unregister(this)

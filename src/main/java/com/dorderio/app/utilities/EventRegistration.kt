package com.dorderio.app.utilities

import de.greenrobot.event.EventBus

/** From now on this object hears the app's bus events (its onEventMainThread methods). */
fun Any.registerForEvents() {
    if (!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this)
}

/** This object hears no more bus events. */
fun Any.unregisterFromEvents() = EventBus.getDefault().unregister(this)

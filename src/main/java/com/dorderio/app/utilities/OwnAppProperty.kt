package com.dorderio.app.utilities

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference object that reads the Boolean ownApp from an App receiver.
 */
object OwnAppProperty : PropertyReference1Impl(App::class.java, "ownApp", "getOwnApp()Z", 0) {
    override fun get(receiver: Any?) = (receiver as App).ownApp
}

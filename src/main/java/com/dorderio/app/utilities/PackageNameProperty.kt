package com.dorderio.app.utilities

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference object that reads packageName from an App; any other receiver throws
 * ClassCastException.
 */
object PackageNameProperty : PropertyReference1Impl(App::class.java, "packageName", "getPackageName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?) = (receiver as App).packageName
}

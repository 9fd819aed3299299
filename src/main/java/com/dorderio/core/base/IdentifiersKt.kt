@file:JvmName("IdentifiersKt")

package com.dorderio.core.base

/** The id of the resource [name] of [type] ("id", "string", ...) in [packageName] (the app's by default), 0 if there is none. */
fun getIdentifier(name: String, type: String, packageName: String? = null): Int =
    appContext.resources.getIdentifier(name, type, packageName ?: appPackageName)

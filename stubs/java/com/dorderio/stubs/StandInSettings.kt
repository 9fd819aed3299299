// Part of the service stand-ins (stubs/): reads their settings from a JVM system property, else
// from the environment variable of the same name in upper case with dots as underscores.
package com.dorderio.stubs

internal object StandInSettings {
    fun get(name: String): String? =
        (System.getProperty(name) ?: System.getenv(name.uppercase().replace('.', '_')))
            ?.takeIf { it.isNotBlank() }
}

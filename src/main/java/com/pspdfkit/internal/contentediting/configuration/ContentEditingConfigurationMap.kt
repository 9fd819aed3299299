/*
 * Holds content-editing settings under typed keys; put returns the map so calls can chain, and
 * each get casts the stored value back through its key.
 */
package com.pspdfkit.internal.contentediting.configuration

internal class ContentEditingConfigurationMap {
    private val properties: HashMap<ContentEditingConfigurationKey<*>, Any> = HashMap()

    operator fun <T> get(key: ContentEditingConfigurationKey<T>, default: T): T {
        // A stored value always wins; the default is returned only when the key was never put.
        return properties[key]?.let(key::cast)
            ?: default
    }

    fun <T> put(key: ContentEditingConfigurationKey<T>, value: T): ContentEditingConfigurationMap {
        properties[key] = value as Any
        return this
    }

    operator fun <T> get(key: ContentEditingConfigurationKey<T>): T? {
        return properties[key]?.let(key::cast)
    }
}

/*
 * Stores configuration values in a hash map under identity-compared typed keys, casts them back
 * through the key on lookup, and returns the map from put so calls can be chained.
 */
package com.pspdfkit.internal.annotations.configuration

class AnnotationConfigurationMap {

    private val properties = HashMap<AnnotationConfigurationKey<*>, Any>()

    fun <T> put(key: AnnotationConfigurationKey<T>, value: T): AnnotationConfigurationMap {
        properties[key] = value as Any
        return this
    }

    fun <T> get(key: AnnotationConfigurationKey<T>): T? {
        return properties[key]?.let { key.cast(it) }
    }

    /**
     * A missing key yields defaultValue.
     */
    fun <T> get(key: AnnotationConfigurationKey<T>, defaultValue: T): T {
        return properties[key]?.let { key.cast(it) } ?: defaultValue
    }
}

@file:JvmName("PropertyUtilsKt")

package com.pspdfkit.internal.utilities

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate that calls a callback when a property changes.
 */
internal inline fun <T> onChange(initialValue: T, crossinline onChange: (newValue: T) -> Unit): ReadWriteProperty<Any?, T> {
    return object : ObservableProperty<T>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
            // Callback is triggered even if values are same, but we just skip such cases.
            if (oldValue != newValue) {
                onChange.invoke(newValue)
            }
        }
    }
}

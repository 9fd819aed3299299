/*
 * Reads a typed Parcelable extra from an Intent under the Java class name IntentExtensions. It
 * uses the class-checked getter on Tiramisu and later, and the deprecated untyped getter with an
 * unchecked cast on earlier versions.
 */
@file:JvmName("IntentExtensions")

package com.pspdfkit.utils

import android.content.Intent
import android.os.Build

fun <T> Intent.getSupportParcelableExtra(
    key: String,
    clazz: Class<T>
): T? {
    val isAtLeastTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    if (isAtLeastTiramisu) {
        return this.getParcelableExtra(
            key,
            clazz
        )
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        return this.getParcelableExtra<android.os.Parcelable>(key) as T?
    }
}

/*
 * Clears a shared reference holder by setting its element to null.
 */
package com.dorderio.app.utilities

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Ref

fun <T> ComponentActivity.clearDynamicLinkRef(ref: Ref.ObjectRef<T?>) {
    ref.element = null
}

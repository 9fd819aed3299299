/*
 * Holds a read-only reference to MediaItem.requiredCredits, published as a static field for Java.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem
import kotlin.reflect.KProperty1

object MediaItemRequiredCredits {
    @JvmField
    val ref: KProperty1<MediaItem, Int> = MediaItem::requiredCredits
}

/*
 * Holds a mutable property reference to MediaItem.model, so callers can read or set it through a
 * static field.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem
import kotlin.reflect.KMutableProperty1

object MediaItemModel {
    @JvmField
    val ref: KMutableProperty1<MediaItem, String?> = MediaItem::model
}

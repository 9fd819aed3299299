/*
 * Holds a read-only property reference to MediaItem.price, exposed as a Java-visible static field.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem
import kotlin.reflect.KProperty1

object MediaItemPrice {
    @JvmField
    val ref: KProperty1<MediaItem, Double> = MediaItem::price
}

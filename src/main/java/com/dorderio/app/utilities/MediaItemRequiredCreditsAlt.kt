/*
 * Holds another reference to the same MediaItem.requiredCredits property, exposed as a static
 * field.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem
import kotlin.reflect.KProperty1

object MediaItemRequiredCreditsAlt {
    @JvmField
    val ref: KProperty1<MediaItem, Int> = MediaItem::requiredCredits
}

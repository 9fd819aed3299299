package com.dorderio.app.model

import com.dorderio.app.utilities.styleToWeight
import com.dorderio.app.utilities.isItalic

/** The family's style names that are italic, or upright ([italic] false). */
fun FontFamily.getFullNames(italic: Boolean): List<String> = styles.keys.filter { it.isItalic() == italic }

/** The family's style of [weight] and slant, or null if it has none. */
fun FontFamily.findMatchingFullname(weight: Int, italic: Boolean): String? =
    styles.keys.firstOrNull { it.styleToWeight() == weight && it.isItalic() == italic }

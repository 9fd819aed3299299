/*
 * Sorts available, non-custom, non-premium format categories ahead of every other category.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory
import kotlin.comparisons.compareValues

class AvailableFirstComparator<T> : Comparator<FormatCategory> {
    override fun compare(o1: FormatCategory, o2: FormatCategory): Int {
        // Each side maps to 0 if eligible, otherwise 1, so an available premium category sorts
        // after a plain available one.
        return compareValues(
            if (o1.isAvailable && !o1.isCustom && !o1.isPremium) 0 else 1,
            if (o2.isAvailable && !o2.isCustom && !o2.isPremium) 0 else 1
        )
    }
}

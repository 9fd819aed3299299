/*
 * Predicate over layout formats that is true when a format's isEnabled differs from the
 * constructor flag.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

private class FormatOrderEnabledFilter(private val enabled: Boolean) : (LayoutFormat) -> Boolean {
    override fun invoke(format: LayoutFormat): Boolean {
        // So passing true keeps disabled formats.
        return format.isEnabled != enabled
    }
}

/*
 * Matches formats whose enabled state differs from the given flag.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

class RootCheckedFilter(private val enabled: Boolean) : (LayoutFormat) -> Boolean {
    override fun invoke(it: LayoutFormat) = it.isEnabled != enabled
}

/*
 * Supplies the custom-format list for an event by delegating to customFormats() and handing back
 * the mutable list it returns to the caller.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.customFormats
import kotlinx.coroutines.CoroutineScope

class FormatsOnEventCustomFormats : suspend (CoroutineScope) -> MutableList<LayoutFormat> {
    /**
     * Returns customFormats() directly; the scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): MutableList<LayoutFormat> = customFormats()
}

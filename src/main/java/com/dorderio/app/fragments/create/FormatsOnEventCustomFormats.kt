package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.getCustomFormats
import kotlinx.coroutines.CoroutineScope

class FormatsOnEventCustomFormats : suspend (CoroutineScope) -> MutableList<LayoutFormat> {
    /**
     * Returns getCustomFormats() directly; the scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): MutableList<LayoutFormat> = getCustomFormats()
}

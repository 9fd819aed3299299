/*
 * A predicate that is true for any format category whose id equals "CUSTOM_FORMATS".
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory

object IsCustomFormatFilter : (FormatCategory) -> Boolean {
    override fun invoke(it: FormatCategory): Boolean {
        return it.id == "CUSTOM_FORMATS"
    }
}

/*
 * Labels an industry with its resource string when one resolves, otherwise with its name, which
 * may be null.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.stringOrNull
import com.dorderio.app.model.Industry

internal object IndustryDisplayName : ((Industry) -> String?) {
    override fun invoke(industry: Industry): String? {
        return industry.nameResId?.let { stringOrNull(it) } ?: industry.name
    }
}

/*
 * Orders TemplatePlaceholders by a combined rank. The rank is the section order from the JSON for
 * the placeholder's group and type, times 1000, plus the placeholder's own order.
 */
package com.dorderio.app.model

import com.dorderio.core.util.toJsonKey
import org.json.JSONObject
import java.util.Comparator

class SectionOrderComparator<T>(private val json: JSONObject?) :
        Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val p1 = o1 as TemplatePlaceholder
        val p2 = o2 as TemplatePlaceholder

        // For example, section 2 with own order 5 gives 2005, which sorts before section 3 with
        // own order 0 at 3000. A missing section counts as 0.
        val n1 = p1.details.order + 1000 * (json
                ?.optJSONObject(p1.details.group)
                ?.optJSONObject("sections")
                ?.optJSONObject(toJsonKey(p1.details.type.apiKey()))
                ?.optInt("order") ?: 0
                )

        return compareValues(
                n1,
                p2.details.order + 1000 * (json
                        ?.optJSONObject(p2.details.group)
                        ?.optJSONObject("sections")
                        ?.optJSONObject(toJsonKey(p2.details.type.apiKey()))
                        ?.optInt("order") ?: 0
                        )
        )
    }

}

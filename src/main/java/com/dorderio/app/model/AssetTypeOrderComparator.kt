/*
 * Orders map entries keyed by TemplateAssetType by the integer that each type's apiKey maps to in
 * a JSON object.
 */
package com.dorderio.app.model

import org.json.JSONObject
import java.util.Comparator

class AssetTypeOrderComparator<T>(private val json: JSONObject?) : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val p1 = (o1 as Map.Entry<*, *>).key as TemplateAssetType
        val p2 = (o2 as Map.Entry<*, *>).key as TemplateAssetType
        // Missing keys read as 0, and a null json makes every pair compare equal.
        return compareValues(json?.optInt(p1.apiKey()), json?.optInt(p2.apiKey()))
    }

}

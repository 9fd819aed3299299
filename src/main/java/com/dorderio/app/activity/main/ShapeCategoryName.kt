/*
 * Resolves a category's display name from a shapes_<key> string resource, and falls back to its
 * name field when the key is missing or the resource lookup returns zero.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.getResourceId
import com.dorderio.core.base.formatString
import com.dorderio.core.util.jsonString
import org.json.JSONObject

internal object ShapeCategoryName : (JSONObject) -> String? {
    override fun invoke(category: JSONObject) =
        category.jsonString("key")?.let {
            getResourceId("shapes_$it", "string").takeIf { it != 0 }?.formatString()
        } ?: category.jsonString("name")
}

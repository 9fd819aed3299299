/*
 * Returns a category object's "name" entry as read by optStringOrNull, which may give null.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

object CategoryNameFunction : (JSONObject) -> String? {
    override fun invoke(joCategory: JSONObject): String? =
        joCategory.optStringOrNull("name")
}

package com.dorderio.app.fragments.editor

// Aliased so that JSONObject's own optString member does not shadow the helper
import com.dorderio.core.util.optString as optStringOrNull
import org.json.JSONObject

/**
 * Yields the helper's result for "name", which may be null.
 */
object CategoryNameFunction : (JSONObject) -> String? {
    override fun invoke(joCategory: JSONObject): String? =
        joCategory.optStringOrNull("name")
}

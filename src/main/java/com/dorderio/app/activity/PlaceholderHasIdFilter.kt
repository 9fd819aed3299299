/*
 * Predicate that accepts JSON objects holding an "id" key, used by PlaceholderSectionMapper.
 */
package com.dorderio.app.activity

import org.json.JSONObject

object PlaceholderHasIdFilter : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject): Boolean = it.has("id")
}

package com.dorderio.app.utilities

import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.preferences
import com.dorderio.core.base.putStringSet
import org.json.JSONObject

/**
 * Sends [json] as a change of the signed-in user's data on the server (business/users/me); the
 * pages the user has seen ("seen_pages") that the server then holds are kept in the preferences.
 */
fun updateUserData(json: JSONObject) {
    FirestarterK<JSONObject>(endpoint = "business/users/me", params = json.toRequestBody(), method = MethodType.PUT) { r ->
        val seen = (r.data as? JSONObject)?.optJSONArray("seen_pages") ?: return@FirestarterK
        preferences().putStringSet("seen_pages", (0 until seen.length()).map(seen::getString).toSet())
    }
}

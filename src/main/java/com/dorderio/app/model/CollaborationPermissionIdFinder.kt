/*
 * Predicate that is true for a JSON entry whose "user" value, read with optLong, equals the given
 * user id.
 */
package com.dorderio.app.model

import org.json.JSONObject

class CollaborationPermissionIdFinder(private val currentUserId: Long) : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject) = it.optLong("user") == currentUserId

}

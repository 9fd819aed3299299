package com.dorderio.app.utilities

import org.json.JSONArray
import org.json.JSONObject

/** The networks an account can be connected from, by the [code] the scheduler names them. */
enum class SocialNetwork(val code: String) { FACEBOOK("facebook") }

/** A social account (such as a Facebook page) signed in with its own [token], valid until [expiresAt] (epoch ms). */
class SocialAccount(val id: String, val network: String, val token: String, val expiresAt: Long) {
    var name: String? = null
    var avatar: String? = null
    /** The asset the account publishes as. */
    var accountId: String? = null
    val assets = mutableListOf<String>()

    fun addAssets(ids: Collection<String>) {
        assets += ids
    }
}

/** The tasks a page role needs to publish. */
private val PUBLISHING_TASKS = setOf("CREATE_CONTENT")

/**
 * Of these tasks (asset id to its array of granted tasks), the ids of the assets with every publishing task granted;
 * [onGranted] is told each of them.
 */
fun JSONObject.allPublishingTasksAreGranted(onGranted: (String) -> Unit): List<String> =
    keys().asSequence().filter { id ->
        val tasks = optJSONArray(id) ?: JSONArray()
        PUBLISHING_TASKS.all { task -> (0 until tasks.length()).any { tasks.optString(it) == task } }
    }.toList().onEach(onGranted)

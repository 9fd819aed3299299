package com.dorderio.app.network

import org.json.JSONObject

/** The app's remote config (config.json): fetched from the backend, kept in a file and in memory. */
interface ConfigRepository {

    /**
     * The config and the status it was fetched with. A config still valid is answered at once;
     * when [smooth], a stored config that is out of date is answered too while a fresh one is
     * fetched in the background.
     */
    suspend fun fetchConfig(smooth: Boolean = true): Pair<JSONObject?, Int>

    /** The status and the config; with [allowCachedResponse] false the backend is always asked. */
    suspend fun fetchConfigPair(allowCachedResponse: Boolean = true): Pair<Int, JSONObject?>

    suspend fun fetch(allowCachedResponse: Boolean = true): Pair<JSONObject?, Int>

    /** The config in memory, without fetching. */
    fun getConfig(): JSONObject?

    /** Fetches the config anew. */
    suspend fun refresh()

    /** The stored config, or an empty one. */
    suspend fun fetchLocal(): JSONObject

    /** Whether the stored session is still signed in on the backend. */
    suspend fun checkLoginStatus(): Boolean

    /** Whether the e-mail kept for the user is a valid address (a sign-in then checks it against the config). */
    fun isEmailValid(): Boolean
}

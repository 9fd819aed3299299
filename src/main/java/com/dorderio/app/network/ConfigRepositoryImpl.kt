/*
 * Keeps the backend's config in memory with the time it was fetched, and in a file. fetchConfig
 * answers from memory while that copy is fresh. When smooth, an out-of-date copy from memory or
 * the file is answered while a fetch runs in the background. Otherwise it waits for fetchRemote,
 * which the mutex lets run one at a time and which updates memory, file and the stored upload key.
 * readStored fills memory from the file only while memory is empty.
 */
package com.dorderio.app.network

import android.content.SharedPreferences
import com.dorderio.app.network.model.CacheFile
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.core.base.defaultPreferences
import com.dorderio.core.util.ErrorReporter
import di.AppDispatchers
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ConfigRepositoryImpl(
    private val configFile: CacheFile,
    private val api: ApiService,
    private val dispatchers: AppDispatchers,
    private val properties: ConfigRepositoryProperties,
    private val prefs: SharedPreferences
) : ConfigRepository {

    /**
     * A SupervisorJob keeps one failed background refresh from cancelling the scope for later
     * refreshes.
     */
    private val scope = CoroutineScope(dispatchers.io + SupervisorJob())
    private val mutex = Mutex()

    @Volatile
    private var config: JSONObject? = null

    @Volatile
    private var fetchedAt = 0L

    /**
     * With cacheValidityMillis 60000, a config fetched 30000 ms ago is fresh. A config loaded by
     * readStored leaves fetchedAt at 0, so it is never fresh until a fetch succeeds.
     */
    private fun isFresh() = config != null && System.currentTimeMillis() - fetchedAt < properties.cacheValidityMillis

    override suspend fun fetchConfig(smooth: Boolean): Pair<JSONObject?, Int> {
        if (isFresh())
            return config to 200
        if (smooth) {
            // Answers 200 for a possibly old copy; the launched fetch updates memory later without
            // telling this caller.
            val stored = config ?: readStored()
            if (stored != null) {
                scope.launch { fetchRemote() }
                return stored to 200
            }
        }
        // Reached without smooth, or when neither memory nor the file holds a config.
        return fetchRemote()
    }

    override suspend fun fetchConfigPair(allowCachedResponse: Boolean): Pair<Int, JSONObject?> =
        fetch(allowCachedResponse).let { (config, status) -> status to config }

    override suspend fun fetch(allowCachedResponse: Boolean): Pair<JSONObject?, Int> =
        if (allowCachedResponse && isFresh()) config to 200 else fetchRemote()

    override fun getConfig(): JSONObject? = config

    override suspend fun refresh() {
        fetchRemote()
    }

    override suspend fun fetchLocal(): JSONObject = config ?: readStored() ?: JSONObject()

    /**
     * A session that is not signed in returns false without a network call.
     */
    override suspend fun checkLoginStatus(): Boolean = isSignedIn && api.fetchUser().isSuccessful

    override fun isEmailValid(): Boolean = isValidEmail(defaultPreferences().getString("user_email", null) ?: "")

    /** Asks the backend; a failed fetch keeps the config there was and answers with the failure's status. */
    private suspend fun fetchRemote(): Pair<JSONObject?, Int> = mutex.withLock {
        val response = api.fetchConfig()
        val fetched = response.data
        if (fetched != null) {
            config = fetched
            fetchedAt = System.currentTimeMillis()
            configFile.write(fetched.toString())
            // Signed uploads read the access key from the app's preferences (uploadFileToS3)
            fetched.optString("s3_key").takeIf { it.isNotEmpty() }?.let { defaultPreferences().edit().putString("s3_key", it).apply() }
            fetched to response.status
        } else
            null to response.status
    }

    private suspend fun readStored(): JSONObject? = try {
        // Only fills an empty memory, so a config fetched meanwhile is never overwritten by the
        // file's older copy.
        configFile.read()?.let(::JSONObject)?.also { if (config == null) config = it }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation still propagates, rather than being logged as an
        // unreadable file.
        throw e
    } catch (e: Exception) {
        ErrorReporter.log("Stored config unreadable: $e")
        null
    }
}

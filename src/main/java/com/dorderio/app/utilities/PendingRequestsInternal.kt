/*
 * Loads Auto Creation requests from the TemplateAutomation cache, or, when that yields null, from
 * a JSON array in user preferences parsed with Gson. Parse failures are reported, and
 * duplicate-key errors are retried once through a generic JSON tree. The loaded list is split into
 * active and expired requests. Every return path rewrites the cache first. When anything expired,
 * pendingRequestsCleanup runs on the background context before the active list is returned.
 */
package com.dorderio.app.utilities

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.AutomationRequest
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.backgroundContext
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Returns the pending Auto Creation requests, taken from the cache or else from the user preferences.
 * Requests without a project or token, or older than the expiry time, are dropped and the cache is updated.
 */
suspend fun pendingRequestsInternal(): List<AutomationRequest> {
    // A non-null cache result skips the preferences read entirely; only a null cache leads to
    // parsing.
    val cachedResultOrAbort = TemplateAutomation.cachedRequests() ?: run {
        val rawRequestsOrAbort = run {
            val type = object : TypeToken<List<AutomationRequest>>() {}.type

            getUserPreferences().run {
                // A missing key yields "[]", which parses to an empty list.
                val json = getString("prefsKeyAutoCreateRequests", "[]")!!

                try {
                    gson.fromJson<List<AutomationRequest>>(json, type)
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being reported as a
                    // parse error by the Throwable branch below.
                    throw e
                } catch (e: Throwable) {
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            // Re-parses the raw text into a generic JsonElement tree, serializes
                            // it back with toJsonString, then retries the typed parse on that
                            // text; a null at any step yields null.
                            val result: List<AutomationRequest>? = gson.fromJson(json, object : TypeToken<JsonElement>() {})?.let { result ->
                                result.toJsonString()?.let { gson.fromJson(it, type) }
                            }
                            result
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            // The report carries both the target type and the raw JSON so the
                            // failing payload is visible; returning null selects the fallback
                            // below.
                            ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                        null
                    }
                }
            }
        } ?: run {
            // Reached only when the preferences parse yields null; it parses a literal empty
            // array, and the !! after this block asserts that the result is a list.
            val type = object : TypeToken<List<AutomationRequest>>() {}.type

            run {
                val json = "[]"

                try {
                    gson.fromJson<List<AutomationRequest>>(json, type)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            val result: List<AutomationRequest>? = gson.fromJson(json, object : TypeToken<JsonElement>() {})?.let { result ->
                                result.toJsonString()?.let { gson.fromJson(it, type) }
                            }
                            result
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                        null
                    }
                }
            }
        }!!

        rawRequestsOrAbort
    }

    // Caching the empty list lets later calls read it from the cache instead of parsing
    // preferences again.
    if (cachedResultOrAbort.isEmpty()) {
        TemplateAutomation.cacheRequests(cachedResultOrAbort)
        return emptyList()
    }

    val expectedActiveRequests = mutableListOf<AutomationRequest>()
    // filterTo returns the expired requests, while the lambda collects active ones into
    // expectedActiveRequests as a side effect, splitting the list in one pass.
    val expiredRequests = cachedResultOrAbort.filterTo(mutableListOf()) {
        // requests stay active for 10 minutes after creation
        if (it.projectId != null && it.requestToken != null && it.createdAt + 600000 > System.currentTimeMillis()) {
            // Example: createdAt 1,000,000 and now 1,500,000 gives 1,600,000 > 1,500,000, so the
            // request stays active; at now 1,600,000 the strict comparison fails and it expires. A
            // null projectId or requestToken counts as expired regardless of age.
            expectedActiveRequests += it
            return@filterTo false
        } else {
            return@filterTo true
        }
    }

    if (expiredRequests.isNotEmpty()) {
        // The cache is narrowed to active requests before cleanup starts, and the caller waits for
        // pendingRequestsCleanup on backgroundContext before receiving the list.
        TemplateAutomation.cacheRequests(expectedActiveRequests)

        withContext(backgroundContext) {
            pendingRequestsCleanup()
        }
        return expectedActiveRequests
    }

    // With nothing expired the full list is cached unchanged, which also stores a list that was
    // just loaded from preferences.
    TemplateAutomation.cacheRequests(cachedResultOrAbort)
    return cachedResultOrAbort
}

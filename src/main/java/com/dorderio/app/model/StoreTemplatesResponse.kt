/*
 * Parses a template list response with Gson and caches the visible templates under the data key.
 * It then records the count, the has-more flag and the timestamp in that key's pagination data. A
 * duplicate-key syntax error gets one retry after the JSON is rebuilt through a generic object.
 * Cancellation is always rethrown.
 */
package com.dorderio.app.model

import com.dorderio.app.AppEnvironment
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.gson
import com.dorderio.core.base.gsonDefault
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import java.util.concurrent.CancellationException

fun storeTemplatesResponse(
    response: ApiResponse<JSONArray>,
    dataKey: String,
    environment: String,
    endpoint: String
) {
    val body = response.body

    // A body is processed whatever the status. Without one, only a status under 300 goes on, so a
    // 204 stores an empty page while a 500 changes nothing.
    if (body != null || response.statusCode < 300) {
        // A missing body is handled as an empty page
        val json = body ?: JSONArray()
        Template.normalize(json)
        val result = json.toString()
        val type = TemplateListTypeToken().type
        // The list stays null when parsing fails, which leaves the cached entry for dataKey
        // unchanged.
        var list: List<Template>? = try {
            gson().fromJson<List<Template>>(result, type)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                ExceptionLogger.logAsBreadcrumb("Duplicate JSON key, falling back to remove duplicates and retry", e)

                try {
                    // Gson's generic map keeps one value per key, so the rebuilt string has no
                    // duplicates.
                    gson().fromJson(result, RawObjectTypeToken())?.toJsonString()?.let {
                        gsonDefault.fromJson<List<Template>>(it, type)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    ErrorReporter.logError(Exception("$type cannot be deserialized from $result", e))
                    null
                }
            } else {
                ErrorReporter.logError(Exception("$type cannot be deserialized from $result", e))
                null
            }
        }

        // Hidden templates and templates without pages are never cached.
        list?.filter { !it.isHidden && it.pages.isNotEmpty() }?.let {
            Cache.templatesByKey[dataKey] = it
        }

        with (paginationData(dataKey)) {
            // The count is the raw JSON length, including any items dropped by the filter above.
            setCount(json.length())
            // When not in the initial environment, assume there are more pages unless the server
            // returns fewer than 30 items
            setHasMore(environment != AppEnvironment.environmentName && json.length() >= 30)
            // For the initial environment, the timestamp is read from the endpoint before any query,
            // otherwise a new one is created
            setTimestamp(
                if (environment == AppEnvironment.environmentName)
                    (try {
                        // For example, an endpoint of "abc?page=2" fails toLong, is logged, and
                        // the timestamp becomes 0.
                        endpoint.substringBefore('?').toLong()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        ErrorReporter.log(5, e)
                        null
                    }) ?: 0L
                else
                    System.currentTimeMillis()
            )
        }
    }
}

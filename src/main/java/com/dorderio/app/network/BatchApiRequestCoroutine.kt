/*
 * Sends a list of API calls and returns one result per call plus an overall result. A single call
 * is executed directly. Two or more are packed into one POST to "business/batch" whose body is a
 * JSON array of sub-requests, each with an id, an absolute URL, a method name, headers and an
 * optional body. The batch response array is turned into per-call results by BatchResponseParser.
 * The parser shares a counter with this function, so response items are paired with calls in list
 * order.
 */
package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.utilities.appFlavor
import com.dorderio.app.utilities.APP_ID
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.locale
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.app.utilities.userAgent
import com.dorderio.core.util.httpMethodName
import com.dorderio.core.util.jsonMediaType
import com.dorderio.core.util.localeCode
import com.dorderio.core.util.textRequestBody
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import okhttp3.Credentials
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CoroutineScope.batchApiRequestCoroutine(
    calls: List<Triple<String, MethodType, Any?>>,
    impl: ApiImpl,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean
): Pair<List<RepositoryResult<Any?>>, RepositoryResult<Any?>> {
    // With no calls nothing is sent, and the overall status is 207.
    if (calls.isEmpty())
        return emptyList<RepositoryResult<Any?>>() to RepositoryResult(anything = null, statusCode = 207)

    return if (calls.size == 1) {
        // The only call is sent as is, without the batch envelope, using its own path and method.
        with(calls.last()) {
            val body = when (third) {
                null, Unit -> null
                is JSONObject -> (third as JSONObject).toRequestBody()
                is JSONArray -> (third as JSONArray).toRequestBody()
                is RequestBody -> third as RequestBody
                else -> textRequestBody(third.toString())
            }

            val singleResult: RepositoryResult<Any?> =
                impl.execute(first, body, AppEnvironment.apiBaseUrl(), doNotAppendCredentials, second, parseErrorResponse, ignore403)

            // The overall status is 207 unless the call got 403 or 500 and above, which pass
            // through: 404 gives 207, while 503 stays 503.
            listOf(singleResult) to
            RepositoryResult(
                anything = null,
                statusCode = singleResult.statusCode.let { if (it != 403 && it < 500) 207 else it }
            )
        }
    } else {
        val array = JSONArray()
        val token = currentUserToken
        val uHash = currentUserHash

        // Built once and shared by every sub-request; the flavour segment appears only when
        // appFlavor is not empty.
        val cookies = "mobile=android; user_token=$token; user_hash=$uHash" +
                "; ver=3.12.4" +
                "; locale=${localeCode(locale)}" +
                "; app_name=$APP_ID" +
                appFlavor.takeIf { it.isNotEmpty() }?.let { "; flavour=$it" }.orEmpty()

        val agent = userAgent

        // A null token or hash becomes an empty string here, so the header is always present.
        val authentication = Credentials.basic(token.orEmpty(), uHash.orEmpty())

        // The id is the call's position in the list.
        calls.forEachIndexed { i, (uri, methodType, params) ->
            val item = newJsonObject()
                .put("id", i)
                .put("url", AppEnvironment.apiBaseUrl() + uri)
                .put("method", httpMethodName(methodType))
                .put(
                    "headers", JSONObject()
                        .put("Cookie", cookies)
                        .put("User-Agent", agent)
                        .put("Authorization", authentication)
                        .apply {
                            // Only request bodies (with their own content type) and JSON objects
                            // or arrays get a content-type; strings and other values get none.
                            when (params) {
                                is RequestBody -> {
                                    put("content-type", params.contentType())
                                }
                                is JSONObject, is JSONArray -> {
                                    put("content-type", jsonMediaType)
                                }
                                else -> {}
                            }
                        }
                )

            // Null and Unit mean no body; a request body is sent as its content, any other params
            // as their string form.
            if (params != null && params != Unit)
                // A request body is written into a buffer and read back as UTF-8 text, so binary
                // content is not kept byte for byte.
                item.put("body", if (params is RequestBody) Buffer().also { params.writeTo(it) }.readUtf8() else params.toString())

            array.put(item)
        }

        val body = array.toRequestBody()

        val batchResult: RepositoryResult<Any?> = impl.execute(
            "business/batch", body, AppEnvironment.apiBaseUrl(), doNotAppendCredentials, MethodType.POST, parseErrorResponse, ignore403
        )

        // Starts at 0; the parser advances it once per response item.
        val index = Ref.IntRef()
        // When the batch result carries no array, every call gets a result with no data and the
        // batch's status code.
        val results = (batchResult.anything as JSONArray?)?.let {
            mapObjectsTo(
                it,
                mutableListOf<RepositoryResult<Any?>>(),
                BatchResponseParser(calls, index, parseErrorResponse, this@batchApiRequestCoroutine)
            )
        } ?: calls.map { RepositoryResult<Any?>(anything = null, statusCode = batchResult.statusCode) }

        return results to batchResult
    }
}

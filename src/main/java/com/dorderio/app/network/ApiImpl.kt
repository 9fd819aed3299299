/*
 * Sends the app's server calls through OkHttp and turns their answers into results. Each typed
 * fetch below names its path and flags and goes through execute, which moves to a dispatcher and
 * hands off to executeResponse; performRequest builds the request, picks a client, sends it,
 * retries a 403 once and reads the body. NetworkUtils.lastSignInMillis is the state shared between
 * calls: performRequest sets it after a successful sign-in, and handle403 compares each call's
 * start time against it. A failed connection still yields a Response, so callers always get a
 * status code.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Industry
import com.dorderio.app.model.Project
import com.dorderio.app.ui.ErrorHandler
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import di.AppDispatchers
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.Pair
import kotlin.Triple

/**
 * The [ApiService] on OkHttp. Each call goes to `env + endpoint` and, unless told not to, carries
 * the signed-in user's session: the cookie "user_token=...; user_hash=..." and the same pair as
 * HTTP Basic credentials. A call that gets no answer comes back with [NO_CONNECTION] (or 408 on a
 * timeout) as its status.
 */
@Singleton
class ApiImpl @Inject constructor(
    @ApplicationContext val context: Context,
    @Named("Dispatchers") private val settings: AppDispatchers,
    private val okHttpClient: OkHttpClient,
    private val errorHandler: ErrorHandler
) : ApiService {

    override suspend fun <T> execute(
        endpoint: String,
        params: RequestBody?,
        env: String,
        doNotAppendCredentials: Boolean,
        method: MethodType,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean,
        grabRedirectUrl: Boolean,
        cookies: (Request.Builder.() -> Unit)?,
        dispatcher: CoroutineDispatcher?
    ): RepositoryResult<T?> = withContext(dispatcher ?: settings.io) {
        // Type erasure means T is never checked at runtime, so a wrong T only fails where the data
        // is used. The cookies block is wrapped to return "", which adds no cookie text and only
        // changes the builder.
        @Suppress("UNCHECKED_CAST")
        executeResponse(
            env, endpoint, method, params,
            cookies?.let { block -> { builder: Request.Builder -> builder.block(); "" } },
            doNotAppendCredentials, parseErrorResponse, ignore403, doubleTimeouts, grabRedirectUrl
        ) as RepositoryResult<T?>
    }

    /**
     * Sends the request and reads its body: always for a 2xx answer, for other answers only when
     * [parseErrorResponse] is set. A 403 that [handle403] answers with true is sent once more.
     */
    internal suspend fun performRequest(
        params: RequestBody?,
        method: MethodType,
        env: String?,
        endpoint: String,
        cookies: ((builder: Request.Builder) -> String)?,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean
    ): Pair<String?, Response> {
        // Taken before buildRequest reads the token and hash, so any sign-in that ends later
        // counts as newer than the session this call carries.
        val timeBeforeAuthorization = System.currentTimeMillis()
        val request = buildRequest(params, method, env, endpoint, cookies, doNotAppendCredentials)
        // newBuilder shares the original client's connection pool. For example, a 30 s read
        // timeout becomes 60 s. A timeout of 0 (none) stays 0 when doubled.
        val client = if (doubleTimeouts) okHttpClient.newBuilder()
            .connectTimeout(okHttpClient.connectTimeoutMillis * 2L, java.util.concurrent.TimeUnit.MILLISECONDS)
            .readTimeout(okHttpClient.readTimeoutMillis * 2L, java.util.concurrent.TimeUnit.MILLISECONDS)
            .writeTimeout(okHttpClient.writeTimeoutMillis * 2L, java.util.concurrent.TimeUnit.MILLISECONDS)
            .callTimeout(okHttpClient.callTimeoutMillis * 2L, java.util.concurrent.TimeUnit.MILLISECONDS)
            .build() else okHttpClient

        val response = send(client, request)
        // Example: the call starts at t=1000 and a sign-in finishes at t=1500. A 403 arriving now
        // satisfies 1500 > 1000, so the call is retried.
        if (response.code == 403 && handle403(timeBeforeAuthorization, endpoint, method.name, ignore403, doNotAppendCredentials, isGuestMode)) {
            // The first response is closed before retrying so its connection is released.
            response.close()
            // Passing ignore403 = true makes handle403 return false on the second attempt, so
            // there is at most one retry.
            return performRequest(params, method, env, endpoint, cookies, doNotAppendCredentials, parseErrorResponse, true, doubleTimeouts)
        }

        // string() consumes the body. It must run before close, and it can run only once.
        val body = if (response.isSuccessful || parseErrorResponse) response.body?.string() else null
        response.close()
        // Only these successful sign-in endpoints move the mark that handle403 compares against.
        if (response.isSuccessful && (endpoint.startsWith("business/users/login") || endpoint == "business/users"))
            NetworkUtils.lastSignInMillis = System.currentTimeMillis()
        return body to response
    }

    private fun buildRequest(
        params: RequestBody?,
        method: MethodType,
        env: String?,
        endpoint: String,
        cookies: ((builder: Request.Builder) -> String)?,
        doNotAppendCredentials: Boolean
    ): Request {
        // env falls back to the configured base URL, and the endpoint is appended as is, with any
        // query string it carries.
        val builder = Request.Builder().url(AppEnvironment.reachable(env ?: AppEnvironment.apiBaseUrl()) + endpoint)
        when (method) {
            MethodType.GET -> builder.get()
            // OkHttp requires a body for POST, PUT and PATCH, so a missing params becomes an empty
            // body. DELETE accepts null.
            MethodType.POST -> builder.post(params ?: ByteArray(0).toRequestBody())
            MethodType.PUT -> builder.put(params ?: ByteArray(0).toRequestBody())
            MethodType.PATCH -> builder.patch(params ?: ByteArray(0).toRequestBody())
            MethodType.DELETE -> builder.delete(params)
        }

        // Every request carries this cookie, even when no session is sent.
        val cookie = StringBuilder("mobile=android")
        val token = currentUserToken
        val hash = currentUserHash
        // The session is sent only when both token and hash are known; with just one of them, the
        // call goes out without credentials.
        if (!doNotAppendCredentials && token != null && hash != null) {
            cookie.append("; user_token=").append(token).append("; user_hash=").append(hash)
            builder.header("Authorization", Credentials.basic(token, hash))
        }
        // The block's return value is appended to the cookie string; calls made through execute
        // always return "".
        cookies?.invoke(builder)?.let(cookie::append)
        cookie.append(clientTypeCookie(builder, endpoint))
        builder.header("Cookie", cookie.toString())
        return builder.build()
    }

    /**
     * A network failure becomes a Response so that performRequest and handle403 always see a
     * status code.
     */
    private suspend fun send(client: OkHttpClient, request: Request): Response = try {
        client.newCall(request).execute()
    } catch (e: CancellationException) {
        // Rethrown untouched so coroutine cancellation still propagates instead of becoming a
        // status.
        throw e
    } catch (e: IOException) {
        ErrorReporter.log("new api - ${request.method} ${request.url} failed: $e")
        // The error text becomes the message, and the body is empty, so with parseErrorResponse
        // the caller reads "" rather than null.
        Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(responseCodeOf(e))
            .message(e.toString())
            .body(ByteArray(0).toResponseBody())
            .build()
    }

    /** The outcome of a call: [data] with the answer's status; a 408 (also one made up for a timeout) counts as timed out. */
    internal fun buildApiResponse(
        data: Any?,
        method: MethodType,
        env: String?,
        endpoint: String,
        response: Response
    ): ApiResponse<Any> = ApiResponse(data, response.code, timedOut = response.code == 408)

    /**
     * A 403 means the session the call was sent with is no longer accepted. The call is worth
     * sending again only when the user signed in again while it was under way, so that it now
     * goes with the new session.
     */
    override suspend fun handle403(
        timeBeforeAuthorization: Long,
        endpoint: String,
        method: String,
        ignore403: Boolean,
        doNotAppendCredentials: Boolean,
        isGuestMode: Boolean
    ): Boolean {
        // A retry could not carry a newer session here: none is sent, the call was already retried
        // or asked not to be, or the user is a guest.
        if (ignore403 || doNotAppendCredentials || isGuestMode)
            return false
        return NetworkUtils.lastSignInMillis > timeBeforeAuthorization
    }

    /**
     * Read without credentials and always from the configured base URL, whatever env execute would
     * otherwise default to.
     */
    override suspend fun fetchConfig(ignore403: Boolean): RepositoryResult<JSONObject?> =
        execute("config/app.json", env = AppEnvironment.apiBaseUrl(), doNotAppendCredentials = true, ignore403 = ignore403)

    override suspend fun fetchUserPlaceholderAssets(companyId: Long): RepositoryResult<JSONArray?> =
        execute("brand/companies/$companyId/placeholders")

    override suspend fun fetchPlan(plan: String): RepositoryResult<JSONObject?> =
        execute("config/plans/$plan.json", doNotAppendCredentials = true)

    /**
     * The path depends on whether the brand kit context is the company's, plus any smart asset
     * types given.
     */
    override suspend fun fetchAssetsWithoutPagination(
        brandKitContext: BrandKitContext,
        type: BrandKitAssetType,
        ignore403: Boolean,
        smartAssetTypes: Array<String>?
    ): RepositoryResult<JSONArray?> =
        execute(
            type.apiPath(brandKitContext.isCompany, smartAssetTypes = smartAssetTypes),
            env = AppEnvironment.apiBaseUrl(),
            ignore403 = ignore403
        )

    override suspend fun fetchUser(): RepositoryResult<JSONObject?> = execute("business/users/me")

    /**
     * Unlike the other fetches, this returns the project itself and leaves caching to
     * fetchAndCacheProject.
     */
    override suspend fun fetchProject(id: String): Project? = fetchAndCacheProject(id)

    override suspend fun fetchCompanyWorkspace(id: Long, withPlaceholders: Boolean, companyId: String): RepositoryResult<JSONObject?> =
        execute("brand/companies/$id${if (withPlaceholders) "?placeholders=true" else ""}")

    /**
     * Same request as fetchCompanyWorkspace; companyId is passed through but not part of the path.
     */
    override suspend fun fetchWorkspace(id: Long, withPlaceholders: Boolean, companyId: String): RepositoryResult<JSONObject?> =
        fetchCompanyWorkspace(id, withPlaceholders, companyId)

    override suspend fun logout(reason: String) {
        // Logged before the request, so the reason is recorded even if the call fails.
        ErrorReporter.log("Log out: $reason")
        // The result is ignored, so a failed logout call does not stop the caller.
        execute<JSONObject>("business/users/logout", method = MethodType.POST)
    }

    override suspend fun fetchWorkspaces(sharedWorkspace: Boolean, owner: Boolean): RepositoryResult<JSONArray?> =
        execute("brand/companies?shared=$sharedWorkspace&owner=$owner")

    /**
     * Same endpoint and result as fetchUser.
     */
    override suspend fun fetchProfile(): RepositoryResult<JSONObject?> = execute("business/users/me")

    /**
     * The key is added only when it is not empty; the call never carries the user's session.
     */
    override suspend fun fetchGoogle(withApiKey: String): RepositoryResult<JSONObject?> =
        execute("config/google_fonts.json${if (withApiKey.isNotEmpty()) "?key=$withApiKey" else ""}", doNotAppendCredentials = true)

    override suspend fun fetchWorkspaceSettings(workspace: String): RepositoryResult<JSONObject?> =
        execute("brand/companies/$workspace")

    /**
     * Null when the call returned no array; otherwise Gson maps the array into Industry objects.
     */
    override suspend fun fetchIndustries(language: String): List<Industry>? =
        execute<JSONArray>("config/industries.json?language=$language", doNotAppendCredentials = true).data?.let { array ->
            gson.fromJson<List<Industry>>(array.toString(), IndustryListTypeToken().type)
        }

    /**
     * Runs on the given dispatcher, or on IO by default. The pair holds one result per call plus
     * the result of the whole batch.
     */
    override suspend fun <T> batchApiRequest(
        calls: List<Triple<String, MethodType, Any?>>,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        dispatcher: CoroutineDispatcher?
    ): Pair<List<RepositoryResult<T?>>, RepositoryResult<JSONArray?>> = withContext(dispatcher ?: settings.io) {
        @Suppress("UNCHECKED_CAST")
        coroutineScope {
            // coroutineScope waits for every coroutine batchApiRequestCoroutine starts, and a
            // failure in one cancels the rest.
            batchApiRequestCoroutine(calls, this@ApiImpl, doNotAppendCredentials, parseErrorResponse, ignore403)
        } as Pair<List<RepositoryResult<T?>>, RepositoryResult<JSONArray?>>
    }
}

package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Industry
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.activeCompanyIdInt
import com.dorderio.app.utilities.isGuestMode
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.Pair
import kotlin.Triple

/**
 * Default arguments here are evaluated at each call that omits them, so [activeCompanyId] and
 * [isGuestMode] are read as they stand at call time, not once. Implementations cannot declare
 * their own defaults, so changing a default here changes it for every caller. In [execute],
 * defaults are evaluated in parameter order: `doNotAppendCredentials` is derived from the resolved
 * `env`, and `method` becomes POST whenever `params` is non-null. A caller passing only a body to
 * a GET endpoint must therefore pass `method` explicitly.
 */
interface ApiService {

    /**
     * @return The retrieved app environment config or an error
     */
    suspend fun fetchConfig(ignore403: Boolean = false): RepositoryResult<JSONObject?>

    /**
     * @return The retrieved placeholder assets or an error
     */
    suspend fun fetchUserPlaceholderAssets(companyId: Long = activeCompanyIdInt): RepositoryResult<JSONArray?>

    /**
     * @param plan The plan to fetch
     * @return The plan info object or an error
     */
    suspend fun fetchPlan(plan: String): RepositoryResult<JSONObject?>

    /**
     * Handles a 403 received for the call to [endpoint] with the given [method].
     *
     * @param timeBeforeAuthorization A timestamp as of the start of the action we are handling the 403 for
     */
    suspend fun handle403(
        timeBeforeAuthorization: Long,
        endpoint: String,
        method: String,
        ignore403: Boolean = false,
        doNotAppendCredentials: Boolean = false,
        isGuestMode: Boolean = false
    ): Boolean

    /**
     * @param type The type of assets to fetch
     * @param smartAssetTypes Passed through to the backend if provided
     *
     * @return The retrieved asset list or an error
     */
    suspend fun fetchAssetsWithoutPagination(
        brandKitContext: BrandKitContext,
        type: BrandKitAssetType,
        ignore403: Boolean = false,
        smartAssetTypes: Array<String>? = null
    ): RepositoryResult<JSONArray?>

    /**
     * @return The user object or an error
     */
    suspend fun fetchUser(): RepositoryResult<JSONObject?>

    /**
     * @return The project object or an error
     */
    suspend fun fetchProject(id: String): Project?

    /**
     * @return The company workspace or an error
     */
    suspend fun fetchCompanyWorkspace(id: Long, withPlaceholders: Boolean, companyId: String): RepositoryResult<JSONObject?>

    /**
     * Takes the same arguments as [fetchCompanyWorkspace], with `companyId` as a String while
     * [fetchUserPlaceholderAssets] takes a Long, so callers may need to convert between the two.
     */
    suspend fun fetchWorkspace(id: Long, withPlaceholders: Boolean, companyId: String): RepositoryResult<JSONObject?>

    /**
     * @param params Optional request body, which makes this a POST [method] by default
     * @param env The environment to make the call to
     * @param doNotAppendCredentials By default `true` for the static assets host, [AppEnvironment.env] and
     * [AppEnvironment.dataEnv], or when in guest mode
     * @param cookies Applies any custom cookies to the request builder or `null` if the call does not
     * require custom cookies
     * @param dispatcher A specific dispatcher to use for this request or _null_ to allow the
     * repository implementation to select an
     * appropriate dispatcher automatically
     *
     * @return The JSON object or array, or an error
     */
    suspend fun <T> execute(
        endpoint: String,
        params: RequestBody? = null,
        env: String = AppEnvironment.apiBaseUrl(),
        doNotAppendCredentials: Boolean =
            env == "https://static.app.example/assets/" || env == AppEnvironment.env || env == AppEnvironment.dataEnv || isGuestMode,
        method: MethodType = if (params != null) MethodType.POST else MethodType.GET,
        parseErrorResponse: Boolean = false,
        ignore403: Boolean = false,
        doubleTimeouts: Boolean = false,
        grabRedirectUrl: Boolean = false,
        cookies: (Request.Builder.() -> Unit)? = null,
        dispatcher: CoroutineDispatcher? = null
    ): RepositoryResult<T?>

    /**
     * @param reason The reason for logging out
     */
    suspend fun logout(reason: String)

    /**
     * @return A JSON array of the workspaces or an error
     */
    suspend fun fetchWorkspaces(sharedWorkspace: Boolean, owner: Boolean): RepositoryResult<JSONArray?>

    /**
     * @return A JSON object of the profile or an error
     */
    suspend fun fetchProfile(): RepositoryResult<JSONObject?>

    suspend fun fetchGoogle(withApiKey: String = ""): RepositoryResult<JSONObject?>

    /** Fetch the settings of the given [workspace]. */
    suspend fun fetchWorkspaceSettings(workspace: String): RepositoryResult<JSONObject?>

    /**
     * Fetches the industries for the given [language].
     */
    suspend fun fetchIndustries(language: String): List<Industry>?

    suspend fun <T> batchApiRequest(
        calls: List<Triple<String, MethodType, Any?>>,
        doNotAppendCredentials: Boolean = isGuestMode,
        parseErrorResponse: Boolean = false,
        ignore403: Boolean = false,
        dispatcher: CoroutineDispatcher? = null
    ): Pair<List<RepositoryResult<T?>>, RepositoryResult<JSONArray?>>

}

package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.pdf.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.app.model.Folder
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Industry
import com.dorderio.app.network.model.CacheFile
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.toRequestBody
import com.google.gson.Gson
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray

/**
 * The app's way to the backend: the calls of [apiService] with the app's defaults, and the
 * workspace calls the sign-in and the screens share.
 */
@Singleton
class Repository @Inject constructor(
    @Named("ApplicationScope") private val coroutineScope: CoroutineScope,
    @Named("Dispatchers") private val settings: AppDispatchers,
    val apiService: ApiService,
    private val gson: Gson,
    val configRepository: ConfigRepository,
    val paymentRepository: PaymentRepository,
    val formatsRepository: FormatsRepository,
    val cache: Cache,
    @Named("GoogleFontsFile") private val cacheFile: CacheFile
) {
    val api: ApiService get() = apiService

    /** Fetches the user's data anew: the credits they have now, or null when the fetch failed. */
    suspend fun fetchCredits(): Int? {
        val fetched = com.dorderio.app.Dorderio.userRepository.fetchUserDetails() as? com.dorderio.app.network.model.UserDetailsResponse.Success ?: return null
        // The user's data as fetched (business/users/me) is kept, so the credits read are the new ones.
        (fetched.response.data as? org.json.JSONObject)?.takeIf { it.has("credits") }?.let {
            com.dorderio.app.utilities.saveUserData(it)
            com.dorderio.core.base.Config.setUser(it)
        }
        return com.dorderio.app.utilities.availableCredit().also { com.dorderio.core.base.prefs().edit().putInt("prefsKeyCredit", it).apply() }
    }

    suspend fun <T> execute(
        endpoint: String,
        params: RequestBody? = null,
        env: String = AppEnvironment.apiBaseUrl(),
        doNotAppendCredentials: Boolean = false,
        method: MethodType = if (params != null) MethodType.POST else MethodType.GET,
        parseErrorResponse: Boolean = false,
        ignore403: Boolean = false,
        doubleTimeouts: Boolean = false,
        grabRedirectUrl: Boolean = false,
        cookies: (Request.Builder.() -> Unit)? = null,
        dispatcher: CoroutineDispatcher? = null
    ): ApiResponse<T> {
        @Suppress("UNCHECKED_CAST")
        return apiService.execute<T>(
            endpoint, params, env, doNotAppendCredentials, method, parseErrorResponse, ignore403,
            doubleTimeouts, grabRedirectUrl, cookies, dispatcher
        ) as ApiResponse<T>
    }

    /** The signed-in user's membership of the workspace [companyId], null when it can't be had, with the response. */
    suspend fun getMemberProfile(companyId: Long): Pair<org.json.JSONObject?, ApiResponse<org.json.JSONObject>> =
        execute<org.json.JSONObject>("brand/companies/$companyId/memberships/me").let { it.data to it }

    /** A JSON call to the API's [path]; [loginIfNeeded] when the user has no session of their own (its credentials are left out). */
    suspend fun sendRequest(path: String, body: RequestBody?, loginIfNeeded: Boolean = false): ApiResponse<org.json.JSONObject> =
        execute(path, body, doNotAppendCredentials = loginIfNeeded)

    /** A call to [baseUrl] + [endpoint], with the session of [token] unless there is none or [doNotAppendCredentials]. */
    suspend fun request(
        endpoint: String,
        body: RequestBody? = null,
        baseUrl: String = AppEnvironment.apiBaseUrl(),
        doNotAppendCredentials: Boolean = false,
        method: MethodType = if (body != null) MethodType.POST else MethodType.GET,
        token: String? = RequestSession.token()
    ): ApiResponse<Any?> = execute(endpoint, body, baseUrl, doNotAppendCredentials || token == null, method)

    /** The companies (workspaces) the signed-in user belongs to. */
    suspend fun getCompanies(): NetworkResult<List<Company>, String> {
        val response = execute<JSONArray>("brand/companies")
        val array = response.data ?: return NetworkResult.Error(response.status, describeResponse(null))
        return NetworkResult.Success((0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::Company) })
    }

    /** Fetches the company anew. */
    suspend fun refreshCompany(companyId: Long): Pair<Company?, ApiResponse<org.json.JSONObject>> = coroutineScope {
        with(CompanyFetchBlock(companyId, this@Repository, false)) { invoke() }
    }

    /** A folder at the top of the active workspace's designs. */
    suspend fun createFolder(name: String): Folder? = addFolder(name, 0L, "root")

    suspend fun fetchIndustries(language: String): List<Industry>? = apiService.fetchIndustries(language)

    /**
     * The active workspace's subscription: its plan (null without one) and the number of its
     * members, whom a plan bought in the app must cover.
     */
    suspend fun fetchSubscriptionStatus(): NetworkResult<Pair<String?, Int>, String> {
        val companyId = com.dorderio.app.utilities.activeCompanyIdInt
        val company = execute<org.json.JSONObject>("brand/companies/$companyId")
        val members = execute<JSONArray>("brand/companies/$companyId/memberships")
        val list = members.data ?: return NetworkResult.Error(members.status, describeResponse(members.data))
        return NetworkResult.Success(company.data?.optString("plan")?.takeIf { it.isNotEmpty() } to list.length())
    }

    /** The brand kit loads still running, by kit (company or not) and asset type. */
    private val assetLoads = java.util.concurrent.ConcurrentHashMap<Pair<Boolean, BrandKitAssetType>, Deferred<NetworkResult<Unit, String>>>()

    /**
     * Loads the [type] assets of [brandKitContext]'s kit (its colours, its palettes) into that context; with
     * [cancelPrevious] a load of the same assets still running is cancelled first. [context] words the error.
     */
    suspend fun loadBrandKitAssets(brandKitContext: BrandKitContext, type: BrandKitAssetType, context: Context?, cancelPrevious: Boolean): NetworkResult<Unit, String> = coroutineScope {
        val key = brandKitContext.isCompany to type
        if (cancelPrevious) assetLoads.remove(key)?.cancel()
        val load = async {
            val response = apiService.fetchAssetsWithoutPagination(brandKitContext, type)
            val array = response.data ?: return@async NetworkResult.Error<Unit, String>(response.status, context?.getString(R.string.could_not_access_your_brand_kit))
            val items = (0 until array.length()).mapNotNull { type.toBrandKitItem(array.getJSONObject(it), true) }
            when (type) {
                BrandKitAssetType.COLOR -> brandKitContext.colors = items.filterIsInstance<BrandKitAsset>().toMutableList()
                BrandKitAssetType.PALETTE -> brandKitContext.palettes = items.filterIsInstance<BrandKitPalette>().toMutableList()
                else -> brandKitContext.addItems(items, true)
            }
            NetworkResult.Success<Unit, String>(Unit)
        }
        assetLoads[key] = load
        try { load.await() } finally { assetLoads.remove(key, load) }
    }

    /**
     * The brand details (detail type to contents) of [keys] the server keeps for the user, anew from
     * the profile (a company's kit: the user's membership there); null when the fetch fails.
     */
    suspend fun fetchBrandKitFields(keys: List<String>, brandKitContext: BrandKitContext): Map<String, Collection<String>>? =
        (com.dorderio.app.Dorderio.userRepository.fetchUserDetails() as? com.dorderio.app.network.model.UserDetailsResponse.Success)
            ?.let { (it.details ?: Cache.userDetails() ?: emptyMap()).filterKeys { key -> key in keys } }

    /**
     * Loads the [type] assets of [brandKitContext]'s kit anew, fonts as the kit's fonts; with
     * [invalidateFirst] the fonts cached before are dropped first, and a load still running is cancelled.
     */
    suspend fun fetchBrandKitAssets(brandKitContext: BrandKitContext, type: BrandKitAssetType, context: Context?, invalidateFirst: Boolean = false): NetworkResult<Unit, String> {
        if (type != BrandKitAssetType.FONT) return loadBrandKitAssets(brandKitContext, type, context, invalidateFirst)
        if (invalidateFirst) brandKitContext.brandKitFonts = null
        val response = apiService.fetchAssetsWithoutPagination(brandKitContext, type)
        val array = response.data ?: return NetworkResult.Error(response.status, context?.getString(R.string.could_not_access_your_brand_kit))
        brandKitContext.brandKitFonts = (0 until array.length()).map { BrandKitFont(array.getJSONObject(it)) }.toMutableList()
        return NetworkResult.Success(Unit)
    }

    /**
     * Loads the fonts of [brandKitContext]'s kit and the stock fonts where they are not loaded yet (refreshBrandKitFonts);
     * [silent] words no error on [context]. Answers (all loaded now, all were loaded before).
     */
    suspend fun syncFonts(brandKitContext: BrandKitContext, context: Context?, silent: Boolean) =
        refreshBrandKitFonts(brandKitContext, context.takeUnless { silent }, invalidate = false, withoutWorkspace = false, withStockFonts = true)

    /** Loads the [type] assets of [brandKitContext]'s kit into that context (see [loadBrandKitAssets]), leaving a load still running be. */
    suspend fun fetchAssets(brandKitContext: BrandKitContext, type: BrandKitAssetType, context: Context?) = loadBrandKitAssets(brandKitContext, type, context, false)
    /** A JSON call to [endpoint] made in [session] (with its token, when it has one) with [method]. */
    suspend fun request(endpoint: String, session: com.dorderio.app.RequestSession, method: MethodType): ApiResponse<org.json.JSONObject> =
        execute(endpoint, null, doNotAppendCredentials = session.token() == null, method = method)

    /** Looks [domain] up: a success when a workspace has it (taken), an error (404) when it is free. */
    suspend fun checkCompanyDomain(domain: String): NetworkResult<org.json.JSONObject, String> {
        val response = execute<org.json.JSONObject>("brand/domains/${android.net.Uri.encode(domain)}")
        val data = response.data
        return if (response.ok && data != null) NetworkResult.Success(data) else NetworkResult.Error(response.status, describeResponse(data))
    }

    /** Gives the workspace [companyId] the [name] and [domain] (PUT brand/companies/{id}). */
    suspend fun updateWorkspace(companyId: String?, name: String, domain: String): NetworkResult<org.json.JSONObject, String> {
        val body = org.json.JSONObject().put("name", name).put("domain", domain)
        val response = execute<org.json.JSONObject>("brand/companies/$companyId", body.toRequestBody(), method = MethodType.PUT)
        val data = response.data
        return if (response.ok && data != null) NetworkResult.Success(data) else NetworkResult.Error(response.status, describeResponse(data))
    }

    /**
     * Loads the [type] assets of [context]'s kit (see [loadBrandKitAssets]) and keeps the texts of the folders named [folderNames]
     * in Cache.companyTexts, by folder name; [destination] words the error.
     */
    suspend fun fetchAssets(context: BrandKitContext, type: BrandKitAssetType, destination: Context?, folderNames: Array<String>): NetworkResult<Unit, String> =
        loadBrandKitAssets(context, type, destination, false).also { result ->
            if (result !is NetworkResult.Success) return@also
            val folders = context.folders.values.flatten()
            val texts = Cache.companyTexts ?: mutableMapOf<String, List<BrandKitTextItem>>().also { Cache.companyTexts = it }
            folderNames.forEach { name ->
                texts[name] = folders.filter { it.name == name }.flatMap { context.textsMap[it.id].orEmpty() }
                com.dorderio.app.model.markDataFresh(com.dorderio.app.model.BrandKitText::class.java.name + name)
            }
        }

    /** Fetches the active workspace anew (stored by [refreshCompany]). */
    suspend fun refreshCompanyDetails() = refreshCompany(com.dorderio.app.utilities.activeCompanyIdInt)

    /** The stock licences the signed-in user holds (business/marketplace/licenses); null when they can't be had. */
    suspend fun fetchLicenses(): org.json.JSONArray? =
        execute<org.json.JSONObject>("business/marketplace/licenses").result?.optJSONArray("licenses")

    /** The active workspace fetched anew with its details (null: they can't be had); the user's own workspace has the user's. */
    suspend fun fetchCompany(): Pair<Company?, org.json.JSONObject?> =
        if (com.dorderio.app.utilities.getActiveCompany() == null) null to execute<org.json.JSONObject>("business/users/me").result
        else refreshCompanyDetails().first.let { it to it?.details }

    /** Fetches the signed-in user's details anew. */
    suspend fun refreshUserDetails() = com.dorderio.app.Dorderio.userRepository.fetchUserDetails()

    /** Fetches the signed-in user's details and the active workspace anew. */
    suspend fun refresh() {
        refreshUserDetails()
        refreshCompanyDetails()
    }
    /**
     * Loads the [assetType] assets of [context]'s kit as [fetchBrandKitAssets] does, answering the
     * failure without showing it ([failGracefully]); with [ignore403] a kit the user may not see
     * (403) counts as loaded.
     */
    suspend fun fetchAssets(context: BrandKitContext, assetType: BrandKitAssetType, activity: Context?, ignore403: Boolean, failGracefully: Boolean): NetworkResult<Unit, String> =
        fetchBrandKitAssets(context, assetType, activity).let { if (ignore403 && it is NetworkResult.Error && it.status == 403) NetworkResult.Success(Unit) else it }

    /** Loads the stock fonts the app offers (the server's font list, see [loadGoogleFonts]); true when they are loaded. */
    suspend fun fetchSupportedFontList(ignore403: Boolean, configMaxAge: Long): Boolean = loadGoogleFonts()
}

/** Whether the call succeeded. */
fun NetworkResult<*, *>.value(): Boolean = isSuccess

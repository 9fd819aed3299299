/*
 * Signs a user in and loads the signed-in user's details or company membership, writing them to
 * preferences and the shared Cache. login builds a request body from whichever credentials are
 * present and sends it. fetchUserDetails picks an endpoint from the company id and membership flag
 * and calls the API. It then stores units, permissions, subscription expiry, tokens and the user
 * record before returning Success or Fail. updateUserRoles wraps fetchUserDetails for company 1
 * and also requires a "roles" key. The state they share is userPreferences, getPreferences(),
 * Cache and AppEnvironment.sessionId, which is sent as the authorization token on every request
 * here.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.IncentiveTracker
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.model.putCache
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.activeCompanyIdInt
import com.dorderio.app.utilities.appFlavor
import com.dorderio.app.utilities.APP_ID
import com.dorderio.app.utilities.beginUserValidation
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.defaultIsUnlocked
import com.dorderio.app.utilities.disablePaperMeasurementUnitFilter
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.getSignInBuilder
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.permissionsMap
import com.dorderio.app.utilities.prepareUserSession
import com.dorderio.app.utilities.saveUserData
import com.dorderio.app.utilities.saveUserDetails
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.updateUi
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.usesOwnCompany
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putLong
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.logException
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.reportError
import com.dorderio.core.util.reportNonFatal
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toKey
import com.dorderio.core.util.uiDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import di.AppDispatchers
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Hilt provides one instance, so the repository holds no per-call state of its own, and all user
 * state goes to preferences and Cache.
 */
@Singleton
class UserRepository @Inject constructor(
    @ApplicationContext private val ctx: Context,
    private val api: ApiService,
    @Named("Dispatchers") private val dispatchers: AppDispatchers
) {

    /**
     * The credentials in the body are exclusive. When authType is set, auth_token and auth_id are
     * sent and the password is not. The password is sent only when authType is null and the
     * password is non-empty.
     */
    suspend fun login(
        oneSignalId: String?,
        firebaseToken: String?,
        authType: String?,
        authToken: String?,
        authId: String,
        email: String,
        password: String
    ): ApiResponse<JSONObject?> {
        val params = getSignInBuilder().apply {
            put("onesignal", oneSignalId)
            put("push_token", firebaseToken)
            if (email.isNotEmpty())
                put("email", email)
            if (authType != null) {
                put("auth_type", authType)
                if (authToken != null)
                    put("auth_token", authToken)
                if (authId.isNotEmpty())
                    put("auth_id", authId)
            } else if (password.isNotEmpty())
                put("password", password)
        }.toRequestBody()

        // Login passes requiresValidation = true, while the detail and membership requests below
        // pass false.
        return api.executeDefaults(
            url = "business/users/login",
            body = params,
            authorizationToken = AppEnvironment.sessionId,
            requiresValidation = true
        )
    }

    /**
     * Fetches the user details of the own company and fails unless the response contains the user's roles.
     */
    suspend fun updateUserRoles(
        isUnlocked: () -> Boolean = defaultIsUnlocked,
    ): UserDetailsResponse {
        // Company 1 with the default fetchMembership (companyId != 1L) makes this a request to
        // business/users/me, not a membership request.
        val r = fetchUserDetails(1L, isUnlocked = isUnlocked)

        // A successful response only counts if it carries the user's roles
        return if (r is UserDetailsResponse.Success)
            // A Success whose data is not a JSONObject, or has no roles, becomes a Fail that wraps
            // the same response.
            if ((r.response.data as? JSONObject)?.has("roles") == true) r else UserDetailsResponse.Fail(r.response)
        else
            r
    }

    /**
     * Fetches the user details, or the membership in the given company, and stores them for the current user.
     */
    suspend fun fetchUserDetails(
        companyId: Long =
            if (usesOwnCompany()) 1L else activeCompanyIdInt,
        clearCache: Boolean = false,
        fromSilentSignIn: Boolean = false,
        fetchMembership: Boolean =
            companyId != 1L,
        recoveryFlowCurrentUserHash: String? = null,
        isUnlocked: () -> Boolean = defaultIsUnlocked,
    ): UserDetailsResponse = withContext(dispatchers.io) {
        // This is a var because it is switched to the current userPreferences after
        // saveUserDetails when the hash still belongs to the current user.
        var prefs = userPreferences
        val hash = recoveryFlowCurrentUserHash ?: currentUserHash
        // With fetchMembership true and companyId 1, this stays false, and the code takes the
        // branch that only stores permissions and returns early.
        val fetchingMemberPermissions = fetchMembership && companyId != 1L
        // For example, companyId 7 with fetchMembership gives "brand/companies/7/memberships/me".
        val endpoint = if (fetchMembership)
            "brand/companies/%1\$s/memberships/%2\$s".format(companyId, "me")
        else
            "business/users/me"
        // Both values are read before the request, so later checks can detect a change to
        // validated or unlocked caused by this fetch.
        val wasValidated = getPreferences().getBoolean("validated")
        val wasLocked = !isUnlocked()

        // Whether the fetched data may be stored as the current user's data
        fun usesDefaultPrefs(): Boolean =
            prefs == userPreferences || hash == currentUserHash

        prepareUserSession()

        val r: ApiResponse<JSONObject> = api.executeDefaults(
            endpoint,
            authorizationToken = AppEnvironment.sessionId,
            requiresValidation = false,
            fromSilentSignIn = fromSilentSignIn
        )

        try {
            val dataObj = r.data

            // Null data is always a Fail with the response. A successful status with no data is
            // reported as non-fatal, and a failed request during silent sign-in is reported as an
            // error.
            if (dataObj == null) {
                if (r.isSuccessful)
                    reportNonFatal(Exception("Weird result for $endpoint ${r.status}: ${resultToString(r.data)}"))
                else if (fromSilentSignIn && !r.isSuccessful)
                    reportError(Exception("Silent sign in worked but ${if (fetchingMemberPermissions) "member permission" else "user details"} fetch failed with status: ${r.status}"))

                return@withContext UserDetailsResponse.Fail(r)
            }

            // In the recovery flow the data has to belong to the expected user
            if (recoveryFlowCurrentUserHash != null) {
                // credentials.hash is preferred over the top-level user_hash. If neither exists,
                // getString throws and the outer catch returns Fail(r).
                val userHash = dataObj.optJSONObject("credentials")?.getString("hash") ?: dataObj.getString("user_hash")
                if (userHash != hash)
                    return@withContext UserDetailsResponse.Fail(r)
            }

            // The cache key joins the session id and endpoint, so each session gets its own entry
            // per endpoint.
            putCache(AppEnvironment.sessionId + endpoint, dataObj)

            if (!fetchMembership && usesDefaultPrefs()) {
                ctx.saveUserDetails(dataObj, notify = false)

                if (!fromSilentSignIn) {
                    val userPrefs = userPreferences
                    // saveUserDetails may change what userPreferences returns, so prefs follows it
                    // when the data still belongs to the current user.
                    if (prefs != userPrefs && hash == currentUserHash)
                        prefs = userPrefs
                }
            }

            val unit = dataObj.optStringOrNull("paper_measure_unit")
            if (!fetchMembership) {
                // An unknown unit name is logged and skipped, which leaves the stored unit and the
                // Cache filter as they were.
                if (!unit.isNullOrEmpty() && !disablePaperMeasurementUnitFilter()) {
                    try {
                        val filter = UnitFilter.valueOf(unit.toEnumName())
                        prefs.putNullableString("paper_measure_unit", unit)
                        Cache.setUnitFilter(filter)
                    } catch (e: Throwable) {
                        // Cancellation is rethrown so the coroutine is not kept running by this
                        // catch.
                        if (e is CancellationException)
                            throw e
                        logException(6, e)
                    }
                }
            } else {
                // optLong gives 0 when id is missing, and 0 skips the PUT below.
                val memberId = dataObj.optLong("id")
                prefs.putBoolean("is_admin", dataObj.optBoolean("is_admin"))
                prefs.putLong("member_id", memberId)

                if (!disablePaperMeasurementUnitFilter()) {
                    val nonNullUnit =
                        if (unit.isNullOrEmpty()) {
                            reportNonFatal(Exception("User membership missing paper_measure_unit"))
                            // The fallback is the last UnitFilter constant. It is written into
                            // dataObj and sent back with a PUT, and prefs are updated only if the
                            // PUT returns data. The Cache filter is set either way.
                            UnitFilter.values().last()
                                .also {
                                    if (memberId != 0L) {
                                        dataObj.put("paper_measure_unit", it.toKey())
                                        // Fill this field on API
                                        val updateResponse: ApiResponse<JSONObject> = api.executeDefaults(
                                            "brand/companies/%1\$s/memberships/%2\$s".format(companyId, memberId),
                                            body = dataObj.toRequestBody(),
                                            authorizationToken = AppEnvironment.sessionId,
                                            requiresValidation = false,
                                            methodType = MethodType.PUT
                                        )
                                        if (updateResponse.data != null)
                                            prefs.putNullableString("paper_measure_unit", it.toKey())
                                    }
                                }
                        } else {
                            // A valid unit is saved to prefs. An invalid one is logged and falls
                            // back to the last constant without being saved.
                            try {
                                UnitFilter.valueOf(unit.toEnumName())
                                    .also { prefs.putNullableString("paper_measure_unit", unit) }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                logException(6, e)
                                UnitFilter.values().last()
                            }
                        }

                    Cache.setUnitFilter(nonNullUnit)
                }
            }

            // This is the company-1 membership case: only permissions are stored. Data for another
            // user gives Fail(null).
            if (fetchMembership && !fetchingMemberPermissions) {
                if (usesDefaultPrefs()) {
                    Cache.setPermissions(
                        dataObj.optJSONObject("permissions") ?: newJsonObject()
                    )
                    return@withContext UserDetailsResponse.Success(r, Cache.memberPermissions)
                }

                return@withContext UserDetailsResponse.Fail(null)
            }

            // This runs only after the early returns above, so a company-1 membership fetch never
            // clears the cache.
            if (clearCache)
                Cache.clearCache()

            val user =
                if (fetchingMemberPermissions) {
                    if (usesDefaultPrefs()) {
                        Cache.setPermissions(
                            dataObj.optJSONObject("permissions") ?: newJsonObject()
                        )

                        getPreferences().putNullableString(
                            "email_token",
                            dataObj.optJSONObject("contact_settings")?.optString("token") ?: ""
                        )
                    }

                    // Membership responses nest the user under "user". If it is missing,
                    // getJSONObject throws and the catch returns Fail(r).
                    dataObj.getJSONObject("user")
                } else {
                    // The expiry defaults to 0 and stays 0 when plans_expiration is absent or no
                    // date parses. For example, on Dorderio with no "pro" key and a "premium"
                    // date, the premium date's millis are stored.
                    val expirations = dataObj.optJSONObject("plans_expiration")
                    var expiration = 0L

                    if (expirations != null) {
                        prefs.putNullableString("prefsKeySubscriptionsExpirationJson", expirations.toString())

                        // The lookup order is "pro", then "premium" (or the app flavor for micro
                        // apps) on Dorderio, otherwise the APP_ID key.
                        val dateString = expirations.optStringOrNull("pro")
                            ?: (if (isDorderio)
                                expirations.optStringOrNull("premium")
                                    ?: (if (isMicroApp) expirations.optStringOrNull(appFlavor) else null)
                            else
                                expirations.optStringOrNull(APP_ID))

                        // A parse failure is logged and yields null, which keeps the expiration at
                        // 0.
                        val expirationTime = dateString?.let { date ->
                            try {
                                DateSerialization.dateFormat().parse(date)?.time
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                logException(6, e)
                                null
                            }
                        }

                        if (expirationTime != null)
                            expiration = expirationTime
                    }

                    prefs.putLong("prefsKeySubscriptionExpiration", expiration)
                    // Missing flavours are stored as "[]".
                    prefs.putNullableString("prefsKeyFlavors", dataObj.optJSONArray("flavours")?.toString() ?: "[]")

                    if (usesDefaultPrefs())
                        getPreferences().putNullableString("email_token", dataObj.optString("email_token"))

                    dataObj
                }

            // The username is only written for the current user's prefs, with surrounding
            // whitespace trimmed.
            if (user.has("nickname") && prefs == userPreferences)
                getPreferences().putNullableString("username", user.getString("nickname").trim())

            // A missing details array throws, and the catch turns this into Fail(r).
            val details = user.getJSONArray("details")

            // The user is stored under the given prefs and hash even when they are not the current
            // user's. The check right after only decides the result.
            Cache.storeUser(user, details, prefs, hash)

            // Data for another user is stored but reported as Fail(null).
            if (!usesDefaultPrefs())
                return@withContext UserDetailsResponse.Fail(null)

            if (!fetchingMemberPermissions) {
                beginUserValidation()

                // getBoolean throws when validated is missing, which ends in Fail(r) after the
                // earlier writes have already happened.
                val validated = dataObj.getBoolean("validated")
                getPreferences().putBoolean("validated", validated)

                saveUserData(dataObj)

                // The incentive is tracked only on a change from not validated to validated.
                if (!wasValidated && validated)
                    IncentiveTracker.track(Incentive.VALIDATE)

                // The UI is refreshed on the UI dispatcher only when this fetch unlocked the app
                // for company 1 outside the company flow.
                if (wasLocked && activeCompanyIdInt == 1L && isUnlocked() && !isCompanyFlow) {
                    withContext(uiDispatcher) {
                        ctx.updateUi()
                    }
                }
            }

            // Permissions come from the details array, using its "type" and "content" keys.
            UserDetailsResponse.Success(r, details.permissionsMap("type", "content"))
        } catch (e: Throwable) {
            // Every other error, such as a missing JSON key, is logged and becomes Fail(r), while
            // cancellation still propagates.
            if (e is CancellationException)
                throw e
            logException(6, e)
            UserDetailsResponse.Fail(r)
        }
    }
}

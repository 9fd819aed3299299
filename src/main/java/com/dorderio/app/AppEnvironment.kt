package com.dorderio.app

import com.dorderio.app.utilities.appPreferences
import com.dorderio.app.utilities.currentUserToken

/**
 * The server environment the app talks to. Every address is derived from one base URL, taken from
 * the setting [SERVER_PROPERTY] (a Java system property, e.g. -Dapp.server=http://127.0.0.1:8080/),
 * else the environment variable [SERVER_VARIABLE], else the override the app stores when a link
 * switches environment ([OVERRIDE_KEY] in the app's preferences), else [LOCAL_SERVER].
 */
object AppEnvironment {
    const val SERVER_PROPERTY = "app.server"
    const val SERVER_VARIABLE = "APP_SERVER"
    const val ENVIRONMENT_PROPERTY = "app.environment"
    const val OVERRIDE_KEY = "prefsKeyEnvironmentOverride"
    const val LOCAL_SERVER = "http://127.0.0.1:8080/"
    const val SENTRY_DSN_PROPERTY = "app.sentry.dsn"
    /** The setting naming the server that stands for the placeholder generator's fixed address [PLACEHOLDER_HOST]. */
    const val PLACEHOLDER_SERVER_PROPERTY = "app.placeholder.server"
    const val PLACEHOLDER_HOST = "https://placeholder-dev.api.example/"

    private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"

    /** The server's base URL, ending in '/'. */
    val baseUrl: String
        get() = withSlash(
            System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() }
                ?: System.getenv(SERVER_VARIABLE)?.takeIf { it.isNotBlank() }
                ?: storedOverride()
                ?: LOCAL_SERVER
        )

    /** The default environment, that of the public site's links: the server the setting names, else [LOCAL_SERVER]. */
    val defaultUrl: String
        get() = withSlash(
            System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() }
                ?: System.getenv(SERVER_VARIABLE)?.takeIf { it.isNotBlank() }
                ?: LOCAL_SERVER
        )

    private fun storedOverride(): String? = try {
        appPreferences.getString(OVERRIDE_KEY, null)?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        // No application yet (plain JVM): there is no stored override.
        null
    }

    /**
     * The address [url] is reached at: the placeholder generator's fixed [PLACEHOLDER_HOST] at the server the setting
     * [PLACEHOLDER_SERVER_PROPERTY] names, else at [baseUrl]; any other as it is.
     */
    fun reachable(url: String): String =
        if (url.startsWith(PLACEHOLDER_HOST))
            withSlash(System.getProperty(PLACEHOLDER_SERVER_PROPERTY)?.takeIf { it.isNotBlank() } ?: baseUrl) + url.removePrefix(PLACEHOLDER_HOST)
        else url

    /** The API base: the app's endpoints ("business/...", "brand/...") are relative to it. */
    fun apiBaseUrl() = baseUrl

    /** The host of the design thumbnails. */
    fun thumbnailHost() = baseUrl

    /** The environment's static host (config files fetched without the session); a path of the server here. */
    val env: String
        get() = baseUrl + "env/"

    /** The host of the environment's published data, fetched without the session; a path of the server here. */
    val dataEnv: String
        get() = baseUrl + "data/"

    /** The base of the host the API runs on (its calls append their endpoint to it). */
    fun apiHost(): String = baseUrl

    /** The base the app's own server-side jobs (exports, merges, fonts) are posted to. */
    val serverUrl: String
        get() = baseUrl

    /** How soon a failed server job (an export, a reupload) may be asked for again, in ms. */
    val retryInterval: Long
        get() = 5 * 60 * 1000L

    /** The editor's second API address; the same server here. */
    fun secondaryApiUrl() = baseUrl

    /** Above this many pages, a PDF's credit balance is not checked before its editing options show. */
    fun creditCheckPageLimit() = 100

    /** At or below this balance, the user's credits are fetched anew before the editing options show. */
    fun creditCheckBalanceLimit() = 10

    /** The server that converts files to PDF. */
    fun pdfServerUrl() = baseUrl

    /** The Pinterest API the board picker calls with a connected account's token; a path of the server here. */
    fun pinterestApiUrl() = baseUrl + "pinterest/v1/"

    /** Pinterest's sign-in page, which sends its code back to the "pdk" redirect (OAuth2RedirectActivity). */
    fun pinterestOAuthUrl() = baseUrl + "pinterest/oauth/"

    /** The geocoder whose autocomplete the print address search calls; a path of the server here. */
    fun geocoderUrl() = baseUrl + "geocoder/6.2/"

    /** Where the server keeps the PDFs it makes, and the logs uploaded to it. */
    val pdfBaseUrl: String
        get() = baseUrl + "uploads/pdf/"
    val logBaseUrl: String
        get() = baseUrl + "uploads/logs/"

    /** The company's workspace is served from the same server. */
    val companyBaseUrl: String
        get() = baseUrl

    /** The web-socket address the pending-design pinger connects to. */
    val wsUrl: String
        get() = baseUrl.replaceFirst(Regex("^http"), "ws") + "ws"

    /** The environment's name: the setting [ENVIRONMENT_PROPERTY], "local" when unset. */
    val environmentName: String
        get() = System.getProperty(ENVIRONMENT_PROPERTY)?.takeIf { it.isNotBlank() } ?: "local"

    val isProduction: Boolean
        get() = environmentName == "production"

    /** Where crash reports go: the setting [SENTRY_DSN_PROPERTY] only; empty (Sentry off, nothing sent) when unset. */
    val sentryDsn: String
        get() = System.getProperty(SENTRY_DSN_PROPERTY)?.takeIf { it.isNotBlank() } ?: ""

    /** How old Remote Config values may get before a fetch renews them: an hour in production, none elsewhere. */
    val remoteConfigFetchIntervalMs: Long
        get() = if (isProduction) 60 * 60 * 1000L else 0L

    val isBuild: Boolean
        get() = environmentName == "build"

    val isQa: Boolean
        get() = environmentName == "qa"

    val isTest: Boolean
        get() = environmentName == "test"

    /** Live payment keys are used in production only. */
    val isLive: Boolean
        get() = isProduction

    /** This app's own subscription products: their ids start with this prefix less its last segment. */
    val productPrefix: String
        get() = "com.dorderio.${com.dorderio.app.utilities.APP_ID}.pro"

    /** Nothing forces live payments outside production. */
    const val forceLive = false

    /** Payments go through the payment service's test keys. */
    val isPaymentTest: Boolean
        get() = !isLive && !forceLive

    /** No region has its payment methods restricted in this build. */
    val isRegionRestricted: Boolean
        get() = false

    /** Uploads go to the server's storage, in the default bucket unless a caller names another. */
    const val defaultBucket = "uploads"
    const val defaultBucketIdent = "storage"

    /** Where an upload goes when the bucket refuses it. */
    val fallbackBaseUrl: String
        get() = baseUrl + "fallback"

    /** Certificate errors are never let through. */
    const val strictSsl = true

    /** Free accounts convert files of up to this size and this many pages. */
    fun maxFreeFileSizeMb() = 10

    fun maxFreeFileSize() = maxFreeFileSizeMb() * 1024L * 1024L

    fun maxFreePages() = 10

    /** The signed-in user's token, sent as the session of each request. */
    val sessionId: String?
        get() = currentUserToken

    val isStaging: Boolean
        get() = environmentName == "staging"
    /** A file whose link the server lost is uploaded again at most once in this many milliseconds. */
    fun reuploadCooldown() = 60 * 60 * 1000L
    /** The SSO server that signs a workspace's users in (its sign-in page for a workspace); a path of the server here. */
    val ssoUrl: String
        get() = baseUrl + "sso/"
    /** The app's name, as messages name it. */
    fun appName(): String = com.dorderio.core.base.getString(com.dorderio.pdf.R.string.app_name)
}

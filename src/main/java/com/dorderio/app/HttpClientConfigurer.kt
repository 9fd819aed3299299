/*
 * Configures OkHttp builders by applying the shared defaults, the lazily created cache and fixed
 * timeouts. It then appends an interceptor that adds identity cookies, a User-Agent and, when
 * signed in, Basic auth to every request. Analytics.registerInterceptors receives the interceptor
 * list only after that interceptor is in it.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.appFlavor
import com.dorderio.app.utilities.defaultHttpClientConfig
import com.dorderio.app.utilities.APP_ID
import com.dorderio.app.utilities.getCurrentUserHash
import com.dorderio.app.utilities.getCurrentUserToken
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getUserAgent
import com.dorderio.core.util.localeCode
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class HttpClientConfigurer(
    private val defaultCache: Lazy<Cache>
) : (OkHttpClient.Builder) -> Unit {

    fun configureClient(builder: OkHttpClient.Builder) {
        // Defaults run first, so the cache and timeouts set below override any the defaults set.
        defaultHttpClientConfig().invoke(builder)

        // Reading value creates the cache on first use, and every later builder shares that
        // instance.
        builder.cache(defaultCache.value)

        builder.apply {
            // Each read or write may wait 70 seconds, but the whole call is capped at 2 minutes.
            val timeout = 70L
            val unit = TimeUnit.SECONDS
            readTimeout(timeout, unit)
            writeTimeout(timeout, unit)
            callTimeout(2, TimeUnit.MINUTES)
        }

        // As an application interceptor, it sets headers before OkHttp's cache and network layers
        // see the request.
        builder.interceptors().add(Interceptor { chain -> HttpClientInterceptor.intercept(chain) })

        Analytics.registerInterceptors(builder.interceptors())
    }

    override fun invoke(builder: OkHttpClient.Builder) = configureClient(builder)

}

/**
 * Holds no state; its companion only serves as the receiver for proceedWithHeaders.
 */
private class HttpClientInterceptor {

    companion object {
        /**
         * Intercepts the chain to send the current user's token, user hash, app version, locale, app ID
         * and app flavour as cookies, the user agent header, and the token and hash as a basic auth header.
         */
        fun intercept(chain: Interceptor.Chain): Response =
            proceedWithHeaders(chain)
    }
}

private fun HttpClientInterceptor.Companion.proceedWithHeaders(chain: Interceptor.Chain): Response {
    // Token and hash are read per request, so a sign-in or sign-out applies to the next call
    // without rebuilding the client.
    val requestBuilder = chain.request().newBuilder()

    val userToken = getCurrentUserToken()
    val userHash = getCurrentUserHash()

    // Replaces any existing Cookie header. Example: token abc, hash xyz, locale code en and an
    // empty flavour give "mobile=android; user_token=abc; user_hash=xyz; ver=3.12.4; locale=en;
    // app_name=" followed by APP_ID, with no flavour pair.
    requestBuilder.header(
        "Cookie",
        "mobile=android" +
                "; user_token=$userToken; user_hash=$userHash" +
                "; ver=3.12.4" +
                "; locale=${getLocale().localeCode}" +
                "; app_name=$APP_ID" +
                appFlavor.takeIf { it.isNotEmpty() }?.let { "; flavour=$it" }.orEmpty()
    )

    requestBuilder.header("User-Agent", getUserAgent())

    // Basic auth needs both values. If either is empty, the request carries only the cookies and
    // User-Agent.
    if (userToken.isNotEmpty() && userHash.isNotEmpty()) {
        // Set Basic Auth with the user's token and hash if signed in
        requestBuilder.header("Authorization", Credentials.basic(userToken, userHash)).build()
    }

    // Proceeds with the rebuilt request and returns the response unchanged.
    return chain.proceed(requestBuilder.build())
}

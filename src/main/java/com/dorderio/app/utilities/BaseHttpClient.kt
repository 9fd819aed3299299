package com.dorderio.app.utilities

import com.dorderio.app.HttpClientConfigurer
import com.dorderio.core.base.appContext
import com.squareup.picasso.defaultCache
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The one client every other is built from (newBuilder), so all share its connection pool and dispatcher,
 * and the app's configuration: cache, timeouts and the session's headers (HttpClientConfigurer).
 */
val baseHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder().apply(HttpClientConfigurer(lazy { appContext.defaultCache })).build()
}

/** The settings each of the app's clients starts from, before its own: the time allowed to connect. */
fun defaultHttpClientConfig(): (OkHttpClient.Builder) -> Unit = { builder ->
    builder.connectTimeout(35, TimeUnit.SECONDS)
}

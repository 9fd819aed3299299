package com.dorderio.app.network

import android.content.Context
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.openUri

/** Opens [url] in the browser, or [fallbackUrl] when [url] is no web address. */
fun Context.openUrlWithFallback(url: String, fallbackUrl: String) = openUri(if (url.isHttpUrl()) url else fallbackUrl)

/*
 * Collects helpers for web views, HTML text, MD5 hashing, HTTP streams and network state. Web
 * views are built on the main thread under webViewLock through withWebViewLock, then set up with
 * configure or setupWebView. Network queries go through the private networkInfo and
 * networkCapabilities, which read the connectivity manager of the application context on a
 * background dispatcher. isNetworkAvailable, isNetworkSlow, isStationaryNetworkActive and
 * isVpnOrProxyActive build on those two, and networkStatus joins several of them into one line of
 * text. On API 23 and later capability checks decide; below it the older NetworkInfo type and
 * subtype fields are used.
 */
@file:JvmName("WebKt")

package com.dorderio.core.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spanned
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

const val MIME_JSON = "application/json"
/**
 * Applied as the web view's default text encoding in setupWebView.
 */
const val UTF_8 = "utf-8"

/**
 * networkStatus appends these markers: SLOW when isNetworkSlow is true, then online or offline
 * from isNetworkAvailable.
 */
const val NETWORK_STATUS_SLOW = "(SLOW!)"
const val NETWORK_STATUS_ONLINE = "(online)"
const val NETWORK_STATUS_OFFLINE = "(offline)"

/**
 * Taken through withWebViewLock, which createWebView uses so web views are built one at a time.
 */
val webViewLock = Mutex()

/** Held while a web view is drawn into a bitmap: one draws at a time. */
val webViewDrawMutex = Mutex()

/** Sets this web view up to show local pages: scripts and file access on, the page fitted to the view's width. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.configure() = settings.run {
    // Only these four settings change; all others keep the web view's current values.
    javaScriptEnabled = true
    allowFileAccess = true
    loadWithOverviewMode = true
    useWideViewPort = true
}

@JvmOverloads
fun String.spannedWithHandlers(imageGetter: Html.ImageGetter? = null, tagHandler: Html.TagHandler? = null): Spanned? {
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT < 24)
        Html.fromHtml(this, imageGetter, tagHandler)
    else
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)
}

/**
 * Hashes the UTF-8 bytes of the string and returns 32 lowercase hex digits, or null only when the
 * MD5 algorithm is unavailable.
 */
fun String.md5(): String? =
    try {
        StringBuilder().apply {
            val md = MessageDigest.getInstance("MD5")
            val messageDigest = md.digest(this@md5.toByteArray())

            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps the signed byte into 0..255, so byte -1 becomes ff and
                // not ffffffff. toHexString gives one digit below 16, so 10 becomes a, and the
                // loop pads it to 0a.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                append(h)
            }
        }.toString()
    } catch (e: Throwable) {
        // Cancellation and any error other than NoSuchAlgorithmException are rethrown. Only a
        // missing algorithm is reported and yields null.
        if (e is CancellationException)
            throw e
        else if (e !is NoSuchAlgorithmException)
            throw e

        report(6, e)
        null
    }

/**
 * The file form builds a file-scheme Uri from the path; the string form parses without validating.
 */
fun File.uri(): Uri = Uri.fromFile(this)
fun String.uri(): Uri = Uri.parse(this)

/**
 * Waits until no one holds [webViewLock], then runs [block] while holding it.
 */
suspend inline fun <T> withWebViewLock(block: () -> T): T {
    // Polls every 10 ms until the mutex looks free, then suspends in withLock, which releases the
    // lock when block returns or throws.
    while (webViewLock.isLocked) delay(10)
    return webViewLock.withLock { block() }
}

/**
 * Returns null when there is no application context. The connectivity manager is read on the
 * background dispatcher.
 */
private suspend fun Context.networkInfo(): NetworkInfo? =
    applicationContext?.run { withDispatcher(backgroundDispatcher) { connectivityManager.activeNetworkInfo } }

private suspend fun Context.networkCapabilities(): NetworkCapabilities? =
    applicationContext?.run {
        withDispatcher(backgroundDispatcher) {
            // activeNetwork needs API 23, so older devices get null here and callers fall back to
            // NetworkInfo fields.
            if (Build.VERSION.SDK_INT >= 23) {
                val manager = connectivityManager
                manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
            } else null
        }
    }

/**
 * Closes the input and error streams. Returns the error thrown while closing the error stream, if any.
 */
suspend fun HttpURLConnection.close(): Throwable? = withContext(ioDispatcher) {

    // Each stream is closed in its own try, so a failure on the input stream still lets the error
    // stream close. That first failure is reported but not returned.
    try {
        inputStream?.close()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        report(3, e)
    }

    try {
        errorStream?.close()
        null
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        report(3, e)
        e
    }
}

/**
 * With close true, the default, use closes the stream after reading, even when reading throws.
 * With false the caller keeps the stream and must close it.
 */
@Throws(IOException::class)
fun InputStream.readText(close: Boolean = true): String =
    when (close) {
        true -> use {
            it.readString()
        }
        else -> readString()
    }

private fun InputStream.readString(): String {
    // Copies n bytes per read until read returns -1; an empty stream yields an empty string.
    val bytes = ByteArrayOutputStream()
    val buffer = ByteArray(1024)
    var n = read(buffer)

    while (n != -1) {
        bytes.write(buffer, 0, n)
        n = read(buffer)
    }

    // Decoded as a whole, as a single character may span two reads
    return String(bytes.toByteArray(), Charsets.UTF_8)
}

/**
 * Creates the web view on the main thread while holding [webViewLock].
 */
suspend fun createWebView(context: Context, useAppContext: Boolean = true): WebView =
    withWebViewLock {
        // The view is constructed on the main dispatcher while the lock is held. With
        // useAppContext true it gets the application context, not the one passed in.
        withContext(mainDispatcher) {
            WebView(if (useAppContext) context.applicationContext else context)
        }
    }

suspend fun Context?.isNetworkAvailable(): Boolean {
    // A null receiver or a missing application context gives false. Next the active network must
    // report connected. On API 23+ it also needs the VALIDATED capability, while older versions
    // only check isAvailable.
    val appContext = this?.applicationContext ?: return false

    return when {
        appContext.networkInfo()?.isConnected != true -> false
        Build.VERSION.SDK_INT >= 23 ->
            appContext.networkCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        else -> appContext.networkInfo()?.isAvailable == true
    }
}

fun Context?.checkNetworkAvailable(scope: CoroutineScope? = this?.scope, callback: (Boolean) -> Unit) {
    // The callback gets false at once, on the calling thread, when the context or scope is null.
    // Otherwise it gets the result from a coroutine launched on scope, which defaults to the
    // receiver's scope.
    if (this == null || scope == null)
        callback(false)
    else {
        val applicationContext = applicationContext

        scope.launch {
            callback(applicationContext.isNetworkAvailable())
        }
    }
}

/**
 * A null activity makes the callback get false. lifecycleScope cancels the check together with the
 * fragment's lifecycle.
 */
fun Fragment.checkNetworkAvailable(callback: (Boolean) -> Unit) = activity.checkNetworkAvailable(lifecycleScope, callback)

/**
 * Checks whether the user has a slow network connection on the application's primary connectivity manager. If setting
 * [upload] to true, the upload bandwidth is checked instead of the download bandwidth, slow being below 1024 kbps.
 */
suspend fun Context?.isNetworkSlow(upload: Boolean = false): Boolean {
    this ?: return false

    return applicationContext?.run {
        withDispatcher(backgroundDispatcher) {
            val info = networkInfo()
            var linkBandwidth = 0
            val capabilities = networkCapabilities()
            // A bandwidth counts only when it is above 0: 512 kbps is slow, 2048 is not, and 0
            // never is.
            val hasSlowConnectionKbps =
                if (Build.VERSION.SDK_INT >= 23 && capabilities != null) {
                    linkBandwidth =
                        if (upload) capabilities.linkUpstreamBandwidthKbps else capabilities.linkDownstreamBandwidthKbps
                    linkBandwidth > 0 && linkBandwidth < 1024
                } else false

            // Apart from bandwidth, a connection is slow only on an EDGE or GPRS subtype that is
            // also cellular: by transport on API 23+, by TYPE_MOBILE or TYPE_MOBILE_DUN before
            // that.
            val isSlow = hasSlowConnectionKbps ||
                    info != null &&
                    (info.subtype == TelephonyManager.NETWORK_TYPE_EDGE || info.subtype == TelephonyManager.NETWORK_TYPE_GPRS) &&
                    if (Build.VERSION.SDK_INT >= 23)
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                    else
                        info.type == ConnectivityManager.TYPE_MOBILE || info.type == ConnectivityManager.TYPE_MOBILE_DUN

            // A slow result is also reported as an issue naming the subtype number, plus the
            // bandwidth when one above 0 was read.
            if (isSlow) {
                val reason = "User has a slow connection, type ${info?.subtype}" + if (linkBandwidth > 0) ", $linkBandwidth kbps" else ""
                reportIssue(Exception(reason))
            }

            isSlow
        } ?: false
    } ?: false
}

/**
 * Checks whether the user is on a connected, unmetered network of a stationary kind, such as Wi-Fi or Ethernet.
 *
 * @see isVpnOrProxyActive
 * @see isNetworkSlow
 */
suspend fun Context?.isStationaryNetworkActive(): Boolean {
    this ?: return false

    return applicationContext?.run {
        withDispatcher(backgroundDispatcher) {
            val info = networkInfo()

            // A missing or disconnected network is never counted as stationary.
            if (info == null || !info.isConnected)
                false

            // ConnectivityManager
            else if (Build.VERSION.SDK_INT < 23) {
                // Below API 23 only the metered flag, isAvailable and the legacy type decide, and
                // VPN counts as stationary here.
                val isActiveNetworkMetered =
                    connectivityManager.isActiveNetworkMetered

                !isActiveNetworkMetered && info.isAvailable &&
                        info.type.let { type ->
                            type == ConnectivityManager.TYPE_WIFI ||
                            type == ConnectivityManager.TYPE_ETHERNET ||
                            type == ConnectivityManager.TYPE_WIMAX ||
                            type == 16 ||
                            type == ConnectivityManager.TYPE_VPN
                        }
            }

            // NetworkCapabilities
            else {
                // From API 23 the network must be validated and unmetered, and it must not be
                // roaming when the API is 28 or higher. It must also use Wi-Fi, Ethernet or VPN
                // transport. Null capabilities give false.
                val capabilities = networkCapabilities()

                capabilities?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && // reliable
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) && // unlimited data
                    (Build.VERSION.SDK_INT < 28 ||
                            hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) && // not abroad
                    (hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                }
            }
        } ?: false
    } ?: false
}

suspend fun Context?.isVpnOrProxyActive(): Boolean {
    this ?: return false

    return applicationContext?.run {
        withDispatcher(backgroundDispatcher) {
            val info = networkInfo()

            when {
                // On API 23+ a VPN shows as a validated network lacking NOT_VPN. Below that the
                // legacy type must be TYPE_VPN or the other listed number.
                info == null || !info.isConnected -> false
                Build.VERSION.SDK_INT < 23 -> info.isAvailable && (info.type == 16 || info.type == ConnectivityManager.TYPE_VPN)
                else -> networkCapabilities()?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                            !hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                }
            }
        } ?: false
    } ?: false
}

suspend fun Context.networkStatus(): String = withContext(backgroundDispatcher) {
    // Each lookup is wrapped so any failure except cancellation yields null, and a null field
    // prints as null in the result.
    val typeName = try {
        networkInfo()?.typeName
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    val subtypeName = try {
        networkInfo()?.subtypeName
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    val speed = if (Build.VERSION.SDK_INT >= 23) networkCapabilities()?.let {
        "${it.linkDownstreamBandwidthKbps} kbps download, ${it.linkUpstreamBandwidthKbps} kbps upload"
    } else null

    // isNetworkAvailable and isNetworkSlow query the network again, and isNetworkSlow may report a
    // slow-connection issue. Example result: MOBILE LTE, 2000 kbps download, 500 kbps upload
    // (online), or with (SLOW!) placed straight before (online) when slow.
    val available = if (isNetworkAvailable()) NETWORK_STATUS_ONLINE else NETWORK_STATUS_OFFLINE

    "$typeName $subtypeName${if (speed != null) ", $speed" else ""} ${if (isNetworkSlow()) NETWORK_STATUS_SLOW else ""}$available"
}

fun String.isHttpUrl(): Boolean = startsWith("http", ignoreCase = true)

fun Context.openUri(
    uri: String?,
    errorMessageId: Int = R.string.unsupported_operation,
    chooserTitle: Int? = null,
    vararg excludePackageNames: String,
    callback: (() -> Unit)? = null
) {
    // A null uri does nothing, not even the callback. Otherwise the intent is built on the
    // background dispatcher and started from the context's scope. Only ActivityNotFoundException
    // is caught; it is reported and shown as a toast of errorMessageId, and any other error
    // propagates. After the vararg, callback must be named or passed as a trailing lambda.
    if (uri != null) {
        val ctx = this

        ctx.scope.launch {
            try {
                val intent = withContext(backgroundDispatcher) {
                    buildOpenIntent(uri, chooserTitle, ctx, *excludePackageNames)
                }

                ctx.startActivity(intent)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                else if (e !is ActivityNotFoundException) throw e

                report(6, e)
                ctx.toast(errorMessageId)
            }

            callback?.invoke()
        }
    }
}

fun String.removeHttpScheme() = this
    .removePrefix("https://")
    .removePrefix("http://")

@SuppressLint("SetJavaScriptEnabled", "SdCardPath")
fun WebView.setupWebView(backgroundColor: Int = 0, progressListener: ((Int) -> Unit)? = null) {

    clearHistory()

    // Zoom is off and DOM storage and database are on. File access is allowed, but file URLs may
    // not read other files or reach other origins.
    settings.apply {
        javaScriptEnabled = true
        defaultTextEncodingName = UTF_8
        @Suppress("DEPRECATION")
        setRenderPriority(WebSettings.RenderPriority.HIGH)
        setSupportZoom(false)
        builtInZoomControls = false
        displayZoomControls = false
        domStorageEnabled = true
        cacheMode = WebSettings.LOAD_DEFAULT
        databaseEnabled = true
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
    }

    // A fully transparent background is replaced by an almost transparent one
    setBackgroundColor(if (backgroundColor == Color.TRANSPARENT) Color.argb(1, 0, 0, 0) else backgroundColor)

    // The chrome client is installed only when a listener is given, and it replaces any earlier
    // one. Content debugging is turned on only for debuggable builds, and only in this case.
    if (progressListener != null) {
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true)

        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                log("WebView Console: ${consoleMessage.message()} -- ${consoleMessage.lineNumber()} : ${consoleMessage.sourceId()}")
                // Returning true marks each console message as handled once it is logged with its
                // line and source.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressListener?.invoke(newProgress)
            }
        }
    }
}

/** A web link (see [isHttpUrl]); false for null. */
@get:JvmName("isHttpUrlOrNull")
val String?.isHttpUrl: Boolean get() = this?.isHttpUrl() == true

package com.dorderio.app.utilities

import android.content.Context
import android.util.Log
import com.dorderio.dynamic.UtilitiesHolder
import okhttp3.Interceptor
import org.json.JSONObject

/**
 * The app's analytics: events with their properties go to the tracker (UtilitiesHolder's
 * AmplitudeAnalytics), and every event and log line to the device log. The tracker starts the
 * Amplitude client only for a user who paid, with an API key this build has none of, so events
 * stay on the device.
 */
object Analytics {
    private const val TAG = "Analytics"

    private var userId: String? = null

    fun initialize(context: Context) {
        Log.d(TAG, "Analytics started in ${context.packageName}")
        UtilitiesHolder.instance.initialize(context)
    }

    fun setUserId(id: String?) {
        userId = id
        UtilitiesHolder.instance.setUserId(id)
    }

    /** Tracks an event with optional properties. */
    @JvmOverloads
    fun track(event: String, params: Map<String, Any?>? = null) {
        Log.i(TAG, if (params.isNullOrEmpty()) event else "$event $params")
        if (params.isNullOrEmpty()) UtilitiesHolder.instance.logSimpleEvent(event)
        else UtilitiesHolder.instance.logEventWithData(event, params.mapValues { (_, v) -> v.toString() })
    }

    /** Tracks an event, as the callers that pass two flags call it; one backend takes every event. */
    fun track(event: String, first: Boolean, second: Boolean) = track(event)

    /** The tracker, as Java callers reach it. */
    @JvmField
    val instance = this

    fun logEvent(event: String, first: Boolean, second: Boolean) = track(event, first, second)

    /** A log line (breadcrumb), optionally with the colour it is shown in. */
    @JvmOverloads
    fun log(message: String, color: String? = null) {
        Log.d(TAG, if (color == null) message else "$message [$color]")
    }

    fun trackScreen(screen: String) = track("Screen", mapOf("name" to screen))

    fun onResume() = track("Session resume")

    fun trackSignIn(flow: String, social: Boolean, firstAuth: Boolean) =
        track("Sign in", mapOf("flow" to flow, "social" to social, "first_auth" to firstAuth))

    fun trackSignUp(flow: String, social: Boolean, firstAuth: Boolean) =
        track("Sign up", mapOf("flow" to flow, "social" to social, "first_auth" to firstAuth))

    fun logShare(format: String, design: String) = track("Share", mapOf("format" to format, "design" to design))

    fun logDownload(format: String, design: String) = track("Download", mapOf("format" to format, "design" to design))

    fun logCheckout(flow: Any?, product: String?, price: Double, reason: String?) =
        track("Checkout", mapOf("flow" to flow?.toString(), "product" to product, "price" to price, "reason" to reason))

    fun logPaymentRequested(flow: Any?, product: String?, price: Double, currency: String?, reason: String?) =
        track("Payment requested", mapOf("flow" to flow?.toString(), "product" to product, "price" to price, "currency" to currency, "reason" to reason))

    @JvmOverloads
    fun logPurchase(success: Boolean, flow: Any?, product: String?, price: Double, currency: String? = null, reason: String?) =
        track(if (success) "Purchase" else "Purchase failed",
            mapOf("flow" to flow?.toString(), "product" to product, "price" to price, "currency" to currency, "reason" to reason))

    /** Logs each request the app's HTTP client makes. */
    fun registerInterceptors(interceptors: MutableList<Interceptor>) {
        interceptors.add(Interceptor { chain ->
            chain.request().let { log("${it.method} ${it.url}", "#26A69A") }
            chain.proceed(chain.request())
        })
    }
}

/** A stack trace on one line of the analytics log: its lines trimmed, joined by " < " (each called from the next). */
fun formatForAnalytics(trace: String): String = trace.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" < ")

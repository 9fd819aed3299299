package com.dorderio.core.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.findActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** Work started for no screen in particular: lives as long as the app. */
val applicationScope: CoroutineScope = MainScope()

/** The coroutine scope of the context's activity (ended with it), or the application's. */
val Context.scope: CoroutineScope
    get() = (findActivity() as? LifecycleOwner)?.lifecycleScope ?: applicationScope

val backgroundContext: CoroutineDispatcher get() = backgroundDispatcher
val mainContext: CoroutineDispatcher get() = mainDispatcher
val ioContext: CoroutineDispatcher get() = ioDispatcher
val uiContext: CoroutineDispatcher get() = uiDispatcher

val Context.clipboardManager: ClipboardManager get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

fun ClipData.clipItemText(index: Int): String? = getItemAt(index)?.text?.toString()

/** Tells of a failed copy: the error toast (if any), then the callback with false. */
suspend fun Context.copyFailed(errorMessageId: Int, callback: (suspend (Boolean) -> Unit)?) {
    if (errorMessageId != 0) toast(errorMessageId)
    callback?.invoke(false)
}

/** Tells of a paste that found nothing: the error toast, if any; the callback is not called. */
@Suppress("UNUSED_PARAMETER")
fun Context.pasteFailed(errorMessageId: Int, callback: suspend (String) -> Unit) {
    if (errorMessageId != 0) toast(errorMessageId)
}

/** The core's launch: a failure other than cancellation is logged instead of crashing (see launchSafely). */
fun CoroutineScope.launch(
    context: kotlin.coroutines.CoroutineContext = kotlin.coroutines.EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): kotlinx.coroutines.Job = launchSafely(context, block)

fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): kotlinx.coroutines.Job = scope.launchSafely(block = block)

/** Starts [activity] with [extras]. */
fun <T : android.app.Activity> Context.launch(activity: Class<T>, vararg extras: Pair<String, Any?>) =
    startActivity(android.content.Intent(this, activity).putExtras(androidx.core.os.bundleOf(*extras)))

val Context.connectivityManager: android.net.ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager

/** A web address as a Uri; one without a scheme is taken as https. */
fun parseWebUri(uri: String): android.net.Uri =
    android.net.Uri.parse(if (Regex("^[A-Za-z][A-Za-z0-9+.-]*:").containsMatchIn(uri)) uri else "https://$uri")

/** Sends a non-fatal issue to Sentry at warning level. */
fun reportIssue(t: Throwable) = ErrorReporter.report(android.util.Log.WARN, t)

/** Something that happened that the session tracker is told of. */
interface CoreEvent

/** A server trouble the session tracker tells the user of; [T] is the event's own kind. */
interface ErrorEvent<T> : CoreEvent

/** The activity's lifecycle scope, or the application's for other activities. */
val android.app.Activity.activityScope: CoroutineScope
    get() = (this as? LifecycleOwner)?.lifecycleScope ?: applicationScope

@JvmName("networkStatusOf")
suspend fun networkStatus(context: Context) = context.networkStatus()

/** The network status read at once, for the editor's save listeners that compare it on the UI thread. */
fun networkStatus(activity: android.app.Activity): String = kotlinx.coroutines.runBlocking { activity.networkStatus() }

/** A network is connected (the quick check; isNetworkAvailable also checks it is validated). */
@Suppress("DEPRECATION")
fun isOnline(context: Context?): Boolean = context?.connectivityManager?.activeNetworkInfo?.isConnected == true

/** Opens [url] in the app that handles it. */
fun Context.openUrl(url: String?) = openUri(url)

@JvmName("openUrlIn")
fun openUrl(context: Context, url: String?) = context.openUri(url)

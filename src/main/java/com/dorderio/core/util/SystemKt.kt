package com.dorderio.core.util

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Starts [intent] as a foreground service from API 26, where background starts are refused. */
fun Context.startServiceCompat(intent: Intent): ComponentName? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(intent)

@JvmName("startServiceCompatFor")
fun startServiceCompat(context: Context, intent: Intent): ComponentName? = context.startServiceCompat(intent)

/** A content:// uri for the file, through the app's FileProvider (authority "<package>.fileprovider"). */
fun File.fileToUri(): Uri = com.dorderio.core.base.appContext.let {
    FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", this)
}

@JvmName("fileToUriOf")
fun fileToUri(file: File): Uri = file.fileToUri()

fun String.toUri(): Uri = Uri.parse(this)

val picasso: Picasso get() = Picasso.get()
fun picasso(): Picasso = picasso

val Context.downloadManager: DownloadManager get() = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
fun downloadManager(context: Context): DownloadManager = context.downloadManager

val Context.notificationManager: NotificationManager get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
fun Context.notificationManager(): NotificationManager = notificationManager
@JvmName("notificationManagerOf")
fun notificationManager(context: Context): NotificationManager = context.notificationManager

/** "social_network_type" / "social-network type" to "SOCIAL_NETWORK_TYPE". */
fun String.toEnumName(): String = trim().replace(Regex("[^A-Za-z0-9]+"), "_").uppercase(Locale.ROOT)
@JvmName("toEnumNameOf")
fun toEnumName(value: String): String = value.toEnumName()

/** The text in lower case, whatever the device's language. */
val String.lowerCase: String
    get() = lowercase(Locale.ROOT)

/** A key as the server may spell it ("Monthly ", "MONTHLY") in one form: "monthly". */
fun String.normalizeKey(): String = trim().lowercase(Locale.ROOT)

/** A constant's name as the API spells it: "RequestedByCustomer" to "requested_by_customer". */
fun String.toApiValue(): String = replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase(Locale.ROOT)

/** An enum constant as an API key: "SOCIAL_NETWORK" to "social_network". */
fun Enum<*>.toKey(): String = name.lowercase(Locale.ROOT)
@JvmName("toKeyOf")
fun toKey(value: Enum<*>): String = value.toKey()

val Enum<*>.lowerCaseName: String get() = name.lowercase(Locale.ROOT)

/** Trimmed and lower case. */
val String.normalized: String get() = trim().lowercase(Locale.ROOT)
fun String.normalized(): String = normalized

fun View.updateVisibility(visibility: Int) {
    if (this.visibility != visibility) this.visibility = visibility
}

@JvmName("updateVisibilityOf")
fun updateVisibility(view: View, visibility: Int) = view.updateVisibility(visibility)

/** The date formats the API exchanges. */
object DateSerialization {
    /** ISO 8601 in UTC, e.g. 2024-05-01T13:45:00Z. */
    @JvmStatic
    fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @JvmStatic
    val dateFormat get() = dateFormat()

    @JvmStatic
    val utcDateFormat get() = dateFormat()

    @JvmStatic
    val formatter get() = dateFormat()
}

/** Fragment helpers for Java callers. */
object FragmentUtils {
    @JvmStatic fun argumentsOf(fragment: Fragment) = fragment.ensureArguments()

    /** The key a screen's events are told apart by: the "item" its opener gave it, else the screen's own. */
    @JvmStatic fun eventKey(fragment: Fragment): String = fragment.arguments?.getString("item") ?: instanceKey(fragment)
    @JvmStatic fun isAttached(fragment: Fragment) = fragment.isAttached()
    @JvmStatic fun isShowing(fragment: Fragment) = fragment.isActive && fragment.isVisible
    /** A viewer given an item ("item"), not only a URL, has its item's larger version to show. */
    @JvmStatic fun isLargerVersionAvailable(fragment: Fragment) = fragment.isAttached() && fragment.arguments?.containsKey("item") == true
}

/** Starts the service of [intent] from the UI thread, as [startServiceCompat] does. */
suspend fun startServiceAsync(context: Context, intent: Intent): ComponentName? =
    kotlinx.coroutines.withContext(uiDispatcher) { context.startServiceCompat(intent) }

val Context.activityManager: android.app.ActivityManager get() = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager

/** A short description of [items] for an error report: how many, and the kinds of the first ones. */
fun toDebugString(items: Collection<*>): String =
    "${items.size} items (" + items.take(5).joinToString { it?.javaClass?.simpleName ?: "null" } + ")"

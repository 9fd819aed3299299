/*
 * Turns Firebase Cloud Messaging payloads that carry `pinpoint.*` keys into messages FCM can show
 * as notifications, and records push events along the way. `withNotification` reads the payload
 * bundle and starts an asynchronous receipt event. It then copies the Pinpoint values into
 * reserved `gcm.n.*` keys and rebuilds a `RemoteMessage` from the changed bundle. The icon and
 * silent-flag properties read the payload through the same prefix-fallback lookup.
 * `Context.areNotificationsEnabled()` caches the permission state it last queried in the top-level
 * property of the same name.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.dorderio.app.model.EventSourceType
import com.dorderio.core.base.appInForegroundMode
import com.dorderio.core.base.defaultPushRecipient
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.appScope
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.onDispatcher
import com.dorderio.core.util.toUri
import com.dorderio.core.util.toUrl
import com.google.firebase.messaging.NotificationParams
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

/**
 * Holds the result of the last `Context.areNotificationsEnabled()` call and stays null until that
 * suspend function has run; only code in this file can set it.
 */
var areNotificationsEnabled: Boolean? = null
    private set

/**
 * Queries `NotificationManagerCompat` on the background dispatcher and updates the cached property
 * with the result.
 */
suspend fun Context.areNotificationsEnabled(): Boolean = onDispatcher(backgroundDispatcher()) {
    NotificationManagerCompat.from(this@areNotificationsEnabled).areNotificationsEnabled().also { areNotificationsEnabled = it }
} == true

val RemoteMessage.largeIconUrl: String?
    get() {
        // The data payload arrives as the extras of `toIntent()`, so a message without extras has
        // no icon URL.
        val bundle = toIntent().extras ?: return null
        return bundle.getPinpointValue("pinpoint.notification.imageIconUrl")?.toUrl()
    }

val RemoteMessage.smallIconUrl: String?
    get() {
        val bundle = toIntent().extras ?: return null
        return bundle.getPinpointValue("pinpoint.notification.imageSmallIconUrl")?.toUrl()
    }

/** Falls back to the same key without its `pinpoint.notification.` or `pinpoint.` prefix. */
private fun Bundle.getPinpointValue(key: String) = getString(key) ?:
        getString(key.removePrefix("pinpoint.notification.").removePrefix("pinpoint."))

val RemoteMessage.isSilent: Boolean
    get() {
        val bundle = toIntent().extras
        // Only the exact string "1" counts as silent; a missing bundle, a missing key or a value
        // such as "true" gives false.
        return bundle?.getPinpointValue("pinpoint.notification.silentPush") == "1"
    }

fun trackOpenedNotification(data: Intent) {
    // The source type and its attribute reader are chosen from the extras; an intent without
    // extras tracks nothing.
    val extras = data.extras ?: return
    val type = EventSourceType.fromBundle(extras)
    val attributes = type.attributeReader.read(extras)

    trackEvent(type.openedEvent, attributes)
}

private val URL_REGEX by lazy { "[a-z]+://.+".toRegex() }

/**
 * Copies the notification information wrapped in `pinpoint` keys to the reserved `gcm.n` keys and returns a new
 * message built from the resulting payload.
 */
fun RemoteMessage.withNotification(context: Context): RemoteMessage {
    // A positive `appInForegroundMode` counts as foreground. It is captured here, before the
    // coroutine, so the chosen event reflects the moment of receipt.
    val appIsInForeground = appInForegroundMode > 0

    val bundle = toIntent().extras

    if (bundle == null) {
        ErrorReporter.warn("Push notification received without payload: $messageId")
        return this
    } else {
        ErrorReporter.info("Push notification received with payload: ${toIntent().extras}")
    }

    val type = EventSourceType.fromBundle(bundle)
    val attributes: MutableMap<String, String> = type.attributeReader.read(bundle)

    // An existing "campaign" entry is never overwritten; the attribute value is copied only when
    // the payload lacks one.
    if (!bundle.containsKey("campaign") && attributes.containsKey(type.campaignKey))
        bundle.putString("campaign", attributes[type.campaignKey])

    attributes["isAppInForeground"] = appIsInForeground.toString()

    // The tracking coroutine runs alongside the rest of this function and adds "isOptedOut" to the
    // attribute map only after the permission check. Every message with a payload is tracked,
    // including those returned unchanged below.
    context.appScope().launch {
        if (!context.areNotificationsEnabled())
            attributes["isOptedOut"] = "true"

        val eventName = if (appIsInForeground) type.receivedInForegroundEvent else type.receivedInBackgroundEvent

        when (type) {
            EventSourceType.CAMPAIGN, EventSourceType.JOURNEY -> ErrorReporter.info("Push notification received is a Pinpoint $type with attributes: {${attributes.entries.joinToString { "${it.key} = ${it.value}" }.prependIndent("  ")}}")
            EventSourceType.UNKNOWN -> ErrorReporter.info("Push notification received is not following Pinpoint structure, ignoring all Pinpoint logic including deep link handling and falling back to generic payload handling if there is any")
            else -> Unit
        }

        awaitTrackEvent(eventName, attributes)
    }

    if (from == null) {
        ErrorReporter.report(Exception("Push notification has no sender: $bundle"))
        return this
    }

    // A non-Pinpoint payload that FCM already treats as a notification is passed through
    // untouched.
    if (type == EventSourceType.UNKNOWN && NotificationParams.isNotification(bundle)) {
        ErrorReporter.report(Exception("Push notification already has all data required by FCM: $bundle"))
        return this
    }

    // Read before the payload is modified below
    val to = bundle.getString("google.to", getFirebaseToken() ?: defaultPushRecipient())
    val iconUrl = bundle.getPinpointValue("pinpoint.notification.icon")
    val imageUrl = bundle.getPinpointValue("pinpoint.notification.imageUrl")
    val channelId = bundle.getPinpointValue("pinpoint.notification.channelId")
    val channelName = bundle.getPinpointValue("pinpoint.notification.channelName")
    val title = bundle.getPinpointValue("pinpoint.notification.title")
    // The body falls back to the plain "message" key when no Pinpoint body is present.
    val body = bundle.getPinpointValue("pinpoint.notification.body") ?: bundle.getString("message")
    val ticker = bundle.getPinpointValue("pinpoint.notification.ticker")
    val color = bundle.getPinpointValue("pinpoint.notification.color")
    val vibrateTimings = bundle.getPinpointValue("pinpoint.notification.vibrateTimings")
    val visibility = bundle.getPinpointValue("pinpoint.notification.visibility")
    val priority = bundle.getPinpointValue("pinpoint.notification.priority")
    val sticky = bundle.getPinpointValue("pinpoint.notification.stickyPush")
    var url = bundle.getPinpointValue("pinpoint.url")
    val deepLink = bundle.getPinpointValue("pinpoint.deeplink")

    // With neither a title nor a body there is nothing to display, so the original message is
    // returned.
    if (title == null && body == null) {
        ErrorReporter.report(Exception("Push notification has no title or body: $bundle"))
        return this
    }

    var informationFromDeepLink: String? = null

    if (deepLink != null) {
        val uri = deepLink.toUri()
        for (key in uri.queryParameterNames) {
            val values = uri.getQueryParameters(key)
            when (values.size) {
                0 -> {}
                1 -> bundle.putString(key, values.first())
                else -> bundle.putStringArrayList(key, ArrayList(values))
            }
        }
        bundle.putString("gcm.n.link_android", deepLink)

        // The deep link's host picks the destination that is later stored under "go".
        informationFromDeepLink = uri.host

        // For "upgrade" and "credits", the path with all slashes removed becomes the campaign. For
        // "tab", the path without its first slash replaces the destination, both after passing
        // through `toUrl`.
        when (informationFromDeepLink) {
            "upgrade", "credits" -> uri.path?.replace("/", "")?.toUrl()?.let {
                bundle.putString("campaign", it)
            }
            "tab" -> uri.path?.replaceFirst("/", "")?.toUrl()?.let {
                informationFromDeepLink = it
            }
        }
    } else if (url != null) {
        if (!url.isHttpUrl() && !URL_REGEX.matches(url))
            url = "https://$url"
        if (url.isHttpUrl())
            bundle.putString("gcm.n.link", url)
        else
            bundle.putString("gcm.n.link_android", url)
        informationFromDeepLink = "url"
        bundle.putString("url", url)
    }

    // Sets the flag that `NotificationParams.isNotification` checks, so FCM builds a visible
    // notification from the `gcm.n.*` keys.
    bundle.putString("gcm.n.e", "1")

    if (informationFromDeepLink != null) {
        ErrorReporter.info("Push notification detected deep link to open $informationFromDeepLink")
        bundle.putString("go", informationFromDeepLink)
    } else {
        ErrorReporter.warn("Push notification had no deep link")
    }

    if (channelId != null)
        bundle.putString("gcm.n.android_channel_id", channelId)

    if (channelName != null)
        bundle.putString("channel_name", channelName)

    if (title != null)
        bundle.putString("gcm.n.title", title)

    if (body != null)
        bundle.putString("gcm.n.body", body)

    if (ticker != null)
        bundle.putString("gcm.n.ticker", ticker)

    if (iconUrl != null)
        bundle.putString("gcm.n.icon", iconUrl)

    if (color != null)
        bundle.putString("gcm.n.color", color)

    if (vibrateTimings != null)
        bundle.putString("gcm.n.vibrate_timings", vibrateTimings)

    if (visibility != null)
        // Visibility and priority are parsed with `toInt`, so a non-numeric value throws
        // `NumberFormatException` out of this function.
        bundle.putInt("gcm.n.visibility", visibility.toInt())

    if (priority != null)
        bundle.putInt("gcm.n.notification_priority", priority.toInt())

    if (sticky != null)
        // Only "1" or "true" makes the notification sticky; any other present value stores false.
        bundle.putBoolean("gcm.n.sticky", sticky == "1" || sticky == "true")

    if (imageUrl != null)
        bundle.putString("gcm.n.image", imageUrl)

    // The new message is addressed to `to` and carries every bundle key, original ones included,
    // as string data. Ints, booleans and lists are sent in their `toString` form, so visibility 1
    // becomes "1".
    return RemoteMessage.Builder(to).apply {
        for (key in bundle.keySet())
            addData(key, bundle.get(key)?.toString())
    }.build()
}

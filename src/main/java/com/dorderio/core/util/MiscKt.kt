package com.dorderio.core.util

import android.app.PendingIntent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.RequestCreator
import java.util.Locale

/** A path or address as a Uri: a plain file path becomes a file:// uri. */
fun stringToUri(value: String): Uri =
    if (value.startsWith("/")) Uri.fromFile(java.io.File(value)) else Uri.parse(value)

/** Null for null or "". */
fun nullIfEmpty(value: String?): String? = value?.takeIf { it.isNotEmpty() }
val String?.nullIfEmpty: String? get() = nullIfEmpty(this)

/** The colour with its alpha replaced by [alpha] (0-255). */
fun Int.withAlpha(alpha: Int): Int = Color.argb(alpha, Color.red(this), Color.green(this), Color.blue(this))
@JvmName("withAlphaOf")
fun withAlpha(color: Int, alpha: Int): Int = color.withAlpha(alpha)

/** A language ("de") or country ("DE") code as its name in the current language. */
fun String.toDisplayText(): String {
    val locale = Locale.getDefault()
    return if (length == 2 && this == uppercase(Locale.ROOT)) Locale("", this).getDisplayCountry(locale)
    else Locale.forLanguageTag(this).getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
}

/** Adds a button with [icon] and the text [title] that sends [intent]. */
fun NotificationCompat.Builder.addNotificationAction(@DrawableRes icon: Int, @StringRes title: Int, intent: PendingIntent?): NotificationCompat.Builder =
    addAction(icon, appContext.getString(title), intent)

fun RequestCreator.withPlaceholder(@DrawableRes placeholder: Int): RequestCreator = placeholder(placeholder)
fun RequestCreator.withPlaceholder(placeholder: Drawable): RequestCreator = placeholder(placeholder)
fun RequestCreator.resizeTo(width: Int, height: Int): RequestCreator = resize(width, height)

/** The JSON at [key] read as [type]; null when missing or unreadable. */
fun <T> Bundle.fromJson(key: String, type: TypeToken<T>): T? =
    getString(key)?.let { json -> runCatching { gson.fromJson<T>(json, type.type) }.onFailure { logException(5, it) }.getOrNull() }

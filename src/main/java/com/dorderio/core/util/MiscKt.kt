package com.dorderio.core.util

import android.app.PendingIntent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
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

/** The text in upper case, the same on every device locale. */
fun String.toUpper(): String = uppercase(Locale.ROOT)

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

/** Tags the request with [recycler]'s list, whose scrolling pauses and resumes the list's loads. */
fun RequestCreator.intoRecycler(recycler: com.dorderio.core.base.recycler.Recycler<*>): RequestCreator = tag(recycler.recyclerView)
fun RequestCreator.withPlaceholder(placeholder: Drawable): RequestCreator = placeholder(placeholder)
fun RequestCreator.withFallbackImage(@DrawableRes fallback: Int): RequestCreator = error(fallback)
fun RequestCreator.resizeTo(width: Int, height: Int): RequestCreator = resize(width, height)
fun RequestCreator.resizeTo(width: Float, height: Float): RequestCreator = resize(width.toInt(), height.toInt())

/** The JSON at [key] read as [type]; null when missing or unreadable. */
fun <T> Bundle.fromJson(key: String, type: TypeToken<T>): T? =
    getString(key)?.let { json -> runCatching { gson.fromJson<T>(json, type.type) }.onFailure { logException(Log.WARN, it) }.getOrNull() }

/** Starts [intent] as a service (in the foreground from API 26, see startServiceCompat). */
fun android.content.Context.startServiceIntent(intent: android.content.Intent) = startServiceCompat(intent)

/** An alert with a message and optional title, to be shown by the caller (showSafely). */
fun android.content.Context.alertDialog(
    @StringRes message: Int,
    @StringRes title: Int? = null,
    init: (AlertBuilder<androidx.appcompat.app.AlertDialog>.() -> Unit)? = null
): AlertBuilder<androidx.appcompat.app.AlertDialog>? = alertCompat(message, title, init)

/** True when all [permissions] are granted; otherwise they are requested with [requestCode] and false is returned. */
fun android.app.Activity.checkPermissions(permissions: Array<String>, requestCode: Int): Boolean {
    val missing = permissions.filter {
        androidx.core.content.ContextCompat.checkSelfPermission(this, it) != android.content.pm.PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) return true
    androidx.core.app.ActivityCompat.requestPermissions(this, missing.toTypedArray(), requestCode)
    return false
}

fun android.app.Activity.checkPermissions(requestCode: Int, vararg permissions: String): Boolean =
    checkPermissions(arrayOf(*permissions), requestCode)

fun htmlToSpanned(html: String): android.text.Spanned = fromHtml(html)

fun fromHtml(html: String): android.text.Spanned =
    androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)


fun android.view.View.applyBackgroundColor(color: Int) = setBackgroundColor(color)

fun android.view.View.setHorizontalPadding(padding: Int) = setPadding(padding, paddingTop, padding, paddingBottom)

/** The string at [key], or null when missing or JSON null. */
fun org.json.JSONObject.jsonString(key: String): String? = optStringOrNull(key)
fun org.json.JSONObject.optNullableString(key: String): String? = optStringOrNull(key)
fun org.json.JSONObject.optStringWithFallback(key: String, fallback: String?): String? = optStringOrNull(key) ?: fallback

inline fun <reified T> typeToken(): TypeToken<T> = object : TypeToken<T>() {}

/** [block] in [context], or null if it fails (failures other than cancellation are logged). */
suspend fun <T> withContextOrNull(context: kotlin.coroutines.CoroutineContext, block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T? =
    try {
        kotlinx.coroutines.withContext(context, block)
    } catch (e: java.util.concurrent.CancellationException) {
        throw e
    } catch (t: Throwable) {
        logException(Log.WARN, t)
        null
    }

fun String.toIntegerOrNull(): Int? = trim().toIntOrNull()

/** Calls [onChange] with each change of the text (as TextWatcher.onTextChanged). */
fun android.widget.TextView.onTextChange(onChange: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChange(s, start, before, count)
        override fun afterTextChanged(s: android.text.Editable?) { }
    })
}

inline fun <reified T : Any> android.content.Context.newIntentForClass(vararg params: Pair<String, Any?>): android.content.Intent =
    intentFor<T>(*params)

/** The same from a fragment; null while it has no context. */
inline fun <reified T : Any> androidx.fragment.app.Fragment.newIntentForClass(vararg params: Pair<String, Any?>): android.content.Intent? =
    context?.newIntentForClass<T>(*params)

@JvmName("clearErrorOf")
fun clearError(textView: android.widget.TextView) = textView.clearError()

/** The whole stream as text (UTF-8); the stream is closed. */
fun java.io.InputStream.readStream(): String = bufferedReader().use { it.readText() }

/** A one-line search field: the keyboard's action closes the keyboard. */
fun android.widget.TextView.setUpTextInput() {
    setSingleLine()
    imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
    setOnEditorActionListener { v, _, _ ->
        (v.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager)
            ?.hideSoftInputFromWindow(v.windowToken, 0)
        true
    }
}

/** The same set-up of a search field as [setUpTextInput]. */
fun android.widget.TextView.prepareForInput() = setUpTextInput()

/** "US" or "en_US" as "us": the two letters flags are named by. */
fun String.toTwoLetterLowerCaseCountryCode(): String = substringAfterLast('_').take(2).lowercase(java.util.Locale.ROOT)

/** The title a dialog was given ("argTitle"). */
val androidx.fragment.app.Fragment.title: CharSequence? get() = arguments?.getCharSequence("argTitle")

/** Deletes the file, and any failure to; true when it is gone. */
fun java.io.File.deleteQuietly(): Boolean = runCatching { delete() }.getOrDefault(false)

/** Sets this view's visibility (View.VISIBLE, INVISIBLE or GONE). */
fun android.view.View.applyVisibility(visibility: Int) {
    this.visibility = visibility
}

/** The simple name of the object's class, as the app's logs name it. */
val Any.className: String get() = javaClass.simpleName

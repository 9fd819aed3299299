package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Each word with a capital first letter ("jane doe" gives "Jane Doe"). */
fun String.capitalizeWords(): String =
    split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this

/** The country code as the server keeps it (ISO 3166, upper case). */
fun String.normalizedCountryCode(): String = trim().uppercase(Locale.ROOT)

/** The password as it is sent: its SHA-256, in hex; the plain text never leaves the device. */
fun hashed(password: String): String =
    MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/** The URL starts with a scheme ("http://", "https://", ...). */
fun hasScheme(url: String): Boolean = Regex("^[A-Za-z][A-Za-z0-9+.-]*://").containsMatchIn(url)

/** An intent for [clazz] with [params] as its extras. */
fun createIntent(context: Context, clazz: Class<*>, vararg params: Pair<String, Any?>): Intent =
    context.newIntentForClass(clazz, *params)

fun newTask(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

fun clearTop(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

/** Reports the exception without stopping the app. */
fun recordException(t: Throwable) = reportError(t)

fun String.toSpanned(): Spanned = fromHtml(this)

fun inflate(context: Context, @LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, null)

/** Launches [block]; a failure is logged instead of ending the scope. */
fun CoroutineScope.launchCatching(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        logThrowable(Log.ERROR, t)
    }
}

/** Runs [block] on the IO dispatcher in [scope], with a weak reference to this object. */
fun <T> T.launchIo(scope: CoroutineScope, block: suspend ActivityRef<T>.() -> Unit): Job =
    doAsync(scope, ioDispatcher, block)

/** A dialog with [title] around [view]. */
fun Context.alertDialog(title: String, view: View): AlertBuilder<AlertDialog> =
    AppCompatAlertBuilder(this).apply {
        setTitle(title)
        setCustomView(view)
    }

/** Asks for one line of text (with [inputType]); OK hands on what was typed. */
fun Activity.showInputDialog(title: String, hint: String, message: String, inputType: Int, onInput: (String) -> Unit): AlertDialog? {
    val input = EditText(this)
    input.hint = hint
    input.inputType = inputType
    return AppCompatAlertBuilder(this).apply {
        setTitle(title)
        if (message.isNotEmpty())
            setMessage(message)
        setCustomView(input)
        positiveButton(android.R.string.ok) { onInput(input.text.toString().trim()) }
        negativeButton(android.R.string.cancel)
    }.showSafely()
}

@JvmName("alertCompatWithText")
fun alertCompat(context: Context, message: CharSequence, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    context.alertCompat(message, null, init)

fun AlertBuilder<AlertDialog>?.showCompat(): AlertDialog? = showSafely()

fun AlertBuilder<*>.setPositiveButton(@StringRes textId: Int, onClick: (DialogInterface) -> Unit) = positiveButton(textId, onClick)

fun AlertBuilder<*>.setNegativeButton(@StringRes textId: Int, onClick: (DialogInterface) -> Unit) = negativeButton(textId, onClick)

/** Runs [f] on the main thread with the referenced target, if it is still there. */
fun <T> uiThread(ref: ActivityRef<T>, f: (T) -> Unit): Boolean = ref.uiThread(f)

/** An intent for the activity class named [className] (of this app) with [params] as its extras. */
fun createIntent(context: Context, className: String, vararg params: Pair<String, Any?>): Intent =
    Intent().setClassName(context, className).apply { if (params.isNotEmpty()) putExtras(androidx.core.os.bundleOf(*params)) }

fun String.toHtml(): Spanned = fromHtml(this)

fun Context.inflateLayout(@LayoutRes layout: Int): View = inflate(this, layout)

/** A dialog with [title] around [view]; OK runs [onOk], cancel only closes it. */
fun Context.customViewAlert(@StringRes title: Int, view: View, onOk: () -> Unit): AlertBuilder<AlertDialog> =
    AppCompatAlertBuilder(this).apply {
        setTitleResource(title)
        setCustomView(view)
        positiveButton(android.R.string.ok) { onOk() }
        negativeButton(android.R.string.cancel)
    }

val Context.telephonyManager: android.telephony.TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager

/** The context background work runs in. */
fun backgroundContext(): kotlin.coroutines.CoroutineContext = backgroundDispatcher

suspend fun <T> switchContext(context: kotlin.coroutines.CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(context, block)

/** Runs [block] in the background in [scope], with a weak reference to this object. */
fun <T> T.launchOnScope(scope: CoroutineScope, block: suspend ActivityRef<T>.() -> Unit): Job = doAsync(scope, block = block)

fun AlertBuilder<AlertDialog>?.showAlertDialog(): AlertDialog? = showSafely()

fun AlertBuilder<*>.yesButton(@StringRes textId: Int, onClick: (DialogInterface) -> Unit) = positiveButton(textId, onClick)

fun AlertBuilder<*>.noButton(@StringRes textId: Int, onClick: (DialogInterface) -> Unit) = negativeButton(textId, onClick)

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.withContext(mainDispatcher, block)

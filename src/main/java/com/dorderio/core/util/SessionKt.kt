package com.dorderio.core.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity
import java.io.File
import java.util.Locale

/** An activity that only hands a link or file on to another screen and then finishes. */
interface ProxyActivity

/** The app screen (with its toolbar and navigation) that this context belongs to, if any. */
fun Context.bottomNavigationActivity(): ToolbarActivity? = findActivity() as? ToolbarActivity

/** Opens [intent] from this screen, then runs [andDo]. */
fun ToolbarActivity.start(intent: Intent, andDo: (() -> Unit)?) {
    startActivity(intent)
    andDo?.invoke()
}

/** Deletes the app's cached files ([all]: the external cache too), then calls [onDone]. */
fun Context.clearCache(all: Boolean, onDone: () -> Unit) {
    cacheDir.listFiles()?.forEach(File::deleteRecursively)
    if (all)
        externalCacheDir?.listFiles()?.forEach(File::deleteRecursively)
    onDone()
}

val Locale.languageTag: String get() = toLanguageTag()

fun String.parseIntOrNull(): Int? = trim().toIntOrNull()

/** Starts the service; null when the system refuses it (app in the background). */
fun Context.startServiceSafely(intent: Intent): ComponentName? = try {
    startService(intent)
} catch (e: IllegalStateException) {
    logException(Log.INFO, e)
    null
}

fun String?.takeIfNotEmpty(): String? = takeUnless { it.isNullOrEmpty() }

/** The text, or null when it is null or blank. */
fun String?.nonBlankOrNull(): String? = takeUnless { it.isNullOrBlank() }

/** A flavour part as the server names it: "Free" → "free", "ProMax" → "pro_max". */
fun String.toFlavorName(): String =
    replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), "_").lowercase(Locale.ROOT)

/** A flavour as a product name: "pdfFree" → "Pdf_Free". */
fun String.toProductName(): String =
    split(Regex("(?<=[a-z0-9])(?=[A-Z])")).joinToString("_") { it.replaceFirstChar { c -> c.titlecase(Locale.ROOT) } }

fun Context.toastMessage(message: String) = toast(this, message)

fun Context?.toastText(text: CharSequence?) = toast(text)

/** A dialog built by [init] on [context]'s screen; null without a screen. */
fun alertDialog(context: Context, init: AlertBuilder<androidx.appcompat.app.AlertDialog>.() -> Unit): AlertBuilder<androidx.appcompat.app.AlertDialog>? =
    context.findActivity()?.createDialogWithInitOnly(init)

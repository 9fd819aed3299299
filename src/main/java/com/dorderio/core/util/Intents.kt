/*
 * Builds explicit intents that carry extras, and starts activities, services, email and share
 * screens from a context or a fragment. Every class-based builder and starter funnels into
 * Context.newIntentForClass; the reified and fragment variants only supply T::class.java and a
 * context. The flag helpers change the intent in place and return it, so calls can be chained
 * before starting.
 */
package com.dorderio.core.util

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Extras go in through bundleOf only when params is non-empty, so a bare call adds no extras
 * bundle; bundleOf throws IllegalArgumentException for a value type a Bundle cannot hold.
 */
fun <T> Context.newIntentForClass(clazz: Class<out T>, vararg params: Pair<String,Any?>): Intent =
    Intent(this, clazz).apply { if (params.isNotEmpty()) putExtras(bundleOf(*params)) }
/**
 * The JvmName is needed because the extension above compiles to a static method with the same JVM
 * signature (Context, Class, Pair[]).
 */
@JvmName("newIntentForClassIn")
fun <T> newIntentForClass(context: Context, clazz: Class<out T>, vararg params: Pair<String, Any?>): Intent = context.newIntentForClass(clazz, *params)
inline fun <reified T: Any> Context.newIntentWithParams(  vararg params: Pair<String,Any?>): Intent = newIntentForClass(T::class.java, *params)
inline fun <reified T : Any> newIntentForClass(context: Context, vararg params: Pair<String, Any?>): Intent = context.newIntentForClass(T::class.java, *params)

inline fun <reified T: Activity> Context.startActivityWithParams(vararg params: Pair<String, Any?>) =
    startActivity(newIntentForClass(T::class.java, *params))

/**
 * The started activity's result comes back to this activity's onActivityResult under requestCode.
 */
inline fun <reified T: Activity> Activity.startActivityForResultWithParams(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(newIntentForClass(T::class.java, *params), requestCode)

/** Starts activity [T] from this fragment with [params] as extras; its result comes back to the fragment under [requestCode]. */
inline fun <reified T: Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(requireContext().newIntentForClass(T::class.java, *params), requestCode)

/**
 * Returns the started service's ComponentName, or null when no such service exists.
 */
inline fun <reified T: Service> Context.startServiceWithParams(vararg params: Pair<String, Any?>): ComponentName? =
    startService(newIntentForClass(T::class.java, *params))

/**
 * ACTION_SENDTO with mailto: data limits handlers to email apps; EXTRA_EMAIL takes a String array,
 * and empty subject or text is left out.
 */
fun Context.sendEmail(email: String, subject: String = "", text: String = "") = startActivity(Intent(Intent.ACTION_SENDTO).apply {
    data = Uri.parse("mailto:")
    putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    if (subject.isNotEmpty()) putExtra(Intent.EXTRA_SUBJECT, subject)
    if (text.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, text)
})

/**
 * Does nothing while the fragment has no host activity.
 */
fun Fragment.sendEmailFromFragment(email: String, subject: String = "", text: String = "") {
    activity?.sendEmail(email, subject, text)
}

/**
 * Opens a chooser with no title; unlike sendEmail, the subject extra is always set, even when
 * empty.
 */
fun Context.shareText(text: String, subject: String = "") = startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
    type = "text/plain"
    putExtra(Intent.EXTRA_SUBJECT, subject)
    putExtra(Intent.EXTRA_TEXT, text)
}, null))

fun Fragment.shareTextFromFragment(text: String, subject: String = "") {
    activity?.shareText(text, subject)
}

/**
 * addFlags ORs the flag into existing ones, so chained helpers combine.
 */
fun Intent.withFlagClearTop() = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }

fun Intent.withFlagClearTask() = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }

fun Intent.withFlagNewTask() = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
fun Intent.withFlagMultiTask() = apply { addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK) }

/** Starts activity [T] from this fragment's host, with [params] as the intent's extras. */
inline fun <reified T: Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(requireContext().newIntentForClass(T::class.java, *params))

/** Starts the component [intent] names: a service (the conversion services) through startService, else an activity. */
fun Context.startActivityWithIntent(intent: Intent) {
    // Yields null when the intent names no component or its class cannot be loaded, which sends it
    // to startActivity.
    val component = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
    if (component != null && Service::class.java.isAssignableFrom(component))
        startService(intent)
    else
        startActivity(intent)
}

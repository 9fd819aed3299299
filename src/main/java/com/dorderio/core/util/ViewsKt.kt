package com.dorderio.core.util

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap

/** The lazy-view callbacks of each fragment manager, by its hash code. */
val lazyViewCallbacksByManager = ConcurrentHashMap<Int, FragmentLazyViewCallbacks>()

fun FragmentManager.lazyViewCallbacks(): Map<Int, FragmentLazyViewCallbacks> = lazyViewCallbacksByManager

/** A view of the fragment's layout, looked up on first use and forgotten when the view is destroyed. */
fun <V : View> Fragment.bind(@IdRes id: Int): Lazy<V> = ViewProperty(this, id)
fun <V : View?> Fragment.bindOptional(@IdRes id: Int): Lazy<V> = ViewProperty(this, id, true)
@Suppress("UNCHECKED_CAST")
fun <V : View?> Activity.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as V }
/** A view of the activity's layout that may be missing from it (null then). */
fun <V : View?> Activity.bindOptional(@IdRes id: Int): Lazy<V> = bind(id)
@Suppress("UNCHECKED_CAST")
fun <V : View?> RecyclerView.ViewHolder.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(id) as V }
/** A view of the row that may be missing from its layout (null then). */
fun <V : View?> RecyclerView.ViewHolder.bindOptional(@IdRes id: Int): Lazy<V> = bind(id)

fun Activity?.isAlive(): Boolean = this != null && !isFinishing && !isDestroyed

@JvmName("isFragmentAlive")
fun Fragment?.isAlive(): Boolean = this != null && isAdded && !isRemoving && !isDetached && activity.isAlive()

/** The form of [isAlive] that takes the fragment as its argument. */
fun isAlive(fragment: Fragment?): Boolean = fragment.isAlive()

val Fragment.isAlive: Boolean
    @JvmName("getFragmentIsAlive") get() = isAlive()

fun TextView.setTextResource(@StringRes id: Int) = setText(id)
fun setTextRes(view: TextView, @StringRes id: Int) = view.setTextResource(id)

/** Shows the drawable [id] at the text's start, at its own size. */
fun TextView.setDrawableStartResWithIntrinsicBounds(id: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)

val TextView.textString: String get() = text?.toString().orEmpty()
fun TextView.textOf(): String = text?.toString().orEmpty()

@JvmName("textOfView")
fun textOf(view: TextView): String = view.textOf()

fun View.setLeftPadding(padding: Int) = setPadding(padding, paddingTop, paddingRight, paddingBottom)
fun View.setRightPadding(padding: Int) = setPadding(paddingLeft, paddingTop, padding, paddingBottom)
fun View.setBottomPadding(padding: Int) = setPadding(paddingLeft, paddingTop, paddingRight, padding)

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** The fragment's arguments, created when it has none. */
fun Fragment.ensureArguments(): Bundle = arguments ?: Bundle().also { arguments = it }
@JvmName("ensureArgumentsOf")
fun ensureArguments(fragment: Fragment): Bundle = fragment.ensureArguments()
fun Fragment.argumentsBundle(): Bundle = ensureArguments()
val Fragment.args: Bundle get() = ensureArguments()

/** Adds [pairs] to the fragment's arguments and returns the fragment. */
fun <F : Fragment> F.withArgs(vararg pairs: Pair<String, Any?>): F = apply { ensureArguments().putAll(bundleOf(*pairs)) }

/** Adds all of [args] to the fragment's arguments and returns the fragment. */
fun <F : Fragment> F.withArgs(args: Bundle): F = apply { ensureArguments().putAll(args) }

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).putExtras(bundleOf(*params))

/** The intent for [T] from the fragment's context; null while the fragment is not attached. */
inline fun <reified T : Any> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent? =
    context?.intentFor<T>(*params)

/** Adds [pair] to the fragment's arguments and returns the fragment. */
fun <F : Fragment> F.putArgument(pair: Pair<String, Any?>): F = withArgs(pair)

val pendingIntentFlags: Int get() = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
fun pendingIntentFlags(): Int = pendingIntentFlags
fun Context.pendingIntentFlags(): Int = pendingIntentFlags

/** Closes the connection's streams and disconnects it, ignoring streams that were never opened. */
fun HttpURLConnection.closeConnection() {
    runCatching { inputStream?.close() }
    runCatching { errorStream?.close() }
    disconnect()
}

val Context.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)

/** Runs [onSubmit] when the keyboard's done/go/send action or enter is pressed. */
fun android.widget.EditText.setOnEditorSubmit(onSubmit: () -> Unit) = setOnEditorActionListener { _, actionId, event ->
    val submit = actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE ||
        actionId == android.view.inputmethod.EditorInfo.IME_ACTION_GO ||
        actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND ||
        (event?.keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_DOWN)
    if (submit) onSubmit()
    submit
}

val java.util.Locale.percentSymbol: String get() = java.text.DecimalFormatSymbols.getInstance(this).percent.toString()

/** Tints the image with [color]; 0 removes the tint. */
fun android.widget.ImageView.setImageTint(color: Int) {
    imageTintList = if (color == 0) null else android.content.res.ColorStateList.valueOf(color)
}

fun android.widget.ImageView.setImageFromResource(@androidx.annotation.DrawableRes id: Int) = setImageResource(id)

fun TextView.applyTextColor(color: Int) = setTextColor(color)

/** Loads the drawable resource into the view through Picasso. */
fun android.widget.ImageView.loadImageResource(@androidx.annotation.DrawableRes id: Int) {
    picasso.load(id).into(this)
}

fun View.setTopPadding(padding: Int) = setPadding(paddingLeft, padding, paddingRight, paddingBottom)

/** A name usable in a resource name: lower case, other characters than letters and digits as "_". */
fun sanitizeName(name: String): String = name.lowercase(java.util.Locale.ROOT).replace(Regex("[^a-z0-9_]"), "_")

val androidx.fragment.app.Fragment.isChildFragment: Boolean get() = parentFragment != null

/** Sets [argument] among the fragment's arguments and hands the fragment back. */
fun <F : Fragment> F.withArgument(argument: Pair<String, Any?>): F =
    apply { ensureArguments().putAll(androidx.core.os.bundleOf(argument)) }

fun View.setVerticalPadding(padding: Int) = setPadding(paddingLeft, padding, paddingRight, padding)

/** Shows the drawable resource [id] in the view. */
fun android.widget.ImageView.setImage(@androidx.annotation.DrawableRes id: Int) = setImageResource(id)

/** Runs [block]; a failure in it is reported instead of thrown (a cancellation still ends the coroutine). */
inline fun catchAndReport(block: () -> Unit) {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        logException(e)
    }
}

/** Shows the text [messageId] in a bar over the fragment's view. */
fun Fragment.snackbar(@StringRes messageId: Int) = view?.let { com.google.android.material.snackbar.Snackbar.make(it, messageId, com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show() }

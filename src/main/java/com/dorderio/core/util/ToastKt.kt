/*
 * Sends every toast and showToast overload, from a nullable context or a fragment, to iToast,
 * turning string resource ids into text first; ToastRegistry holds one shared set of toasts.
 */
package com.dorderio.core.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.toText

/** The toasts shown and not yet finished, so that eatAllToasts can cancel them. */
object ToastRegistry {
    /**
     * A LinkedHashSet, so each toast is held once, in the order it was added.
     */
    val currentToasts = mutableSetOf<Toast>()
}

fun Context?.toast(message: CharSequence?) = iToast(message)
/**
 * The id becomes text through toText before iToast runs, even when the context is null.
 */
fun Context?.toast(@StringRes messageId: Int) = iToast(messageId.toText())
fun Fragment.toast(message: CharSequence?) = iToast(message)
fun Fragment.toast(@StringRes messageId: Int) = iToast(messageId.toText())
fun Context?.showToast(message: CharSequence?) = iToast(message)
fun Context?.showToast(@StringRes messageId: Int) = iToast(messageId.toText())

/*
 * Opens the soft keyboard for a view.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Focuses [view] and opens the keyboard for it. */
fun Activity.showKeyboard(view: View) {
    // The view is focused first, so the keyboard has a view to type into.
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Renamed on the JVM because the extension above compiles to the same static
 * showKeyboard(Activity, View) signature.
 */
@JvmName("showKeyboardFor")
fun showKeyboard(activity: Activity, view: View) = activity.showKeyboard(view)

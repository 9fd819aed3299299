package com.dorderio.core.base

import android.util.TypedValue
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/** The string resource with its first letter in upper case. */
val Int.ucs: String get() = str(this).replaceFirstChar { it.uppercase(currentLocale) }

/** The height of the status bar above [fragment]'s view; 0 when it draws none there. */
fun statusBarHeight(fragment: Fragment): Int =
    fragment.view?.let { ViewCompat.getRootWindowInsets(it) }?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0

/** The height of the app bar, as the theme gives it. */
fun actionBarHeight(): Int {
    val value = TypedValue()
    return if ((currentActivity ?: appContext).theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
        TypedValue.complexToDimensionPixelSize(value.data, displayMetrics)
    else 0
}

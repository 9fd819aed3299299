package com.dorderio.core.base

import android.app.Activity
import android.util.TypedValue
import android.view.WindowManager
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

/** The height of the status bar over the activity shown; 0 when it draws none. */
fun statusBarHeight(): Int =
    currentActivity?.window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0

/** The height of the navigation bar under [activity]'s window; 0 when it draws none there. */
fun navigationBarHeight(activity: Activity): Int =
    ViewCompat.getRootWindowInsets(activity.window.decorView)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0

/** The activity's window hides the status bar. */
fun Activity.isFullScreen(): Boolean = window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

/** [activity]'s window is resized (not panned) when the keyboard opens. */
fun canResizeWindow(activity: Activity): Boolean =
    activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.annotation.BoolRes
import androidx.fragment.app.Fragment

fun boolResource(@BoolRes id: Int): Boolean = appContext.resources.getBoolean(id)

/** The activity behind a wrapped context, or the context itself. */
fun unwrapContext(context: Context): Context = context.findActivity() ?: context

fun currentConfiguration(fragment: Fragment): Configuration = fragment.resources.configuration

/** The activity's window draws behind a translucent navigation bar. */
fun hasTranslucentNavigation(activity: Activity?): Boolean =
    activity?.window?.attributes?.flags?.let { it and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0 } == true

/** The fragment's activity is still there to change its window. */
fun canClearTranslucentNavigation(fragment: Fragment): Boolean =
    fragment.activity?.let { !it.isFinishing && !it.isDestroyed } == true

/** Readies the activity for a dialog: the keyboard is put away. */
fun prepareActivity(activity: Activity) = activity.hideKeyboard()

@JvmName("findActivityOf")
fun findActivity(context: Context?): Activity? = context.findActivity()

/** A random seed made once per install, from which the local encryption key is derived. */
fun keySeed(): String {
    val prefs = appContext.getSharedPreferences("core_key_seed", Context.MODE_PRIVATE)
    return prefs.getString("seed", null) ?: java.util.UUID.randomUUID().toString().also {
        prefs.edit().putString("seed", it).commit()
    }
}

/** The id of the resource named [name] of [type] ("layout", "drawable", ...), 0 if there is none. */
fun getResourceId(name: String, type: String): Int =
    appContext.resources.getIdentifier(name, type, appContext.packageName)

/** Runs [block] with the view and each window insets it receives, and asks for them now. */
fun <V : android.view.View> V.setOnApplyWindowInsets(block: V.(androidx.core.view.WindowInsetsCompat) -> Unit) {
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        @Suppress("UNCHECKED_CAST")
        (v as V).block(insets)
        insets
    }
    androidx.core.view.ViewCompat.requestApplyInsets(this)
}

val displayMetrics: android.util.DisplayMetrics get() = appContext.resources.displayMetrics
fun displayMetrics(): android.util.DisplayMetrics = displayMetrics

/** The display's size in pixels. */
fun displaySize(): android.graphics.Point = android.graphics.Point(displayMetrics.widthPixels, displayMetrics.heightPixels)

/** The theme's primary text colour. */
fun Context?.primaryTextColor(): Int = (this ?: appContext).getThemeColorOf(android.R.attr.textColorPrimary)

fun Context?.resolveColor(@androidx.annotation.ColorRes id: Int): Int = androidx.core.content.ContextCompat.getColor(this ?: appContext, id)
fun androidx.fragment.app.Fragment.resolveColor(@androidx.annotation.ColorRes id: Int): Int = context.resolveColor(id)
fun Context.getColorCompat(@androidx.annotation.ColorRes id: Int): Int = resolveColor(id)
fun Context.contextColor(@androidx.annotation.ColorRes id: Int): Int = resolveColor(id)
fun androidx.fragment.app.Fragment.fragmentColor(@androidx.annotation.ColorRes id: Int): Int = resolveColor(id)

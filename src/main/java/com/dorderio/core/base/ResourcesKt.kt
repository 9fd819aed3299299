package com.dorderio.core.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/** The running Application, taken from the platform so that top-level helpers need no context. */
val appContext: Context
    get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

val gson: Gson by lazy { Gson() }

/** The name of the server environment the app talks to (AppEnvironment's setting). */
val environment: String
    get() = com.dorderio.app.AppEnvironment.environmentName

/** A second Gson, for parsing again what [gson] could not. */
val gsonInstance: Gson by lazy { Gson() }

/** A Gson that also reads JSON written loosely. */
val lenientGson: Gson by lazy { GsonBuilder().setLenient().create() }
fun gson(): Gson = gson
val defaultGson: Gson get() = gson

fun string(@StringRes id: Int): String = appContext.getString(id)
fun resourceString(@StringRes id: Int): String = appContext.getString(id)
fun resString(@StringRes id: Int): String = appContext.getString(id)
fun stringOf(@StringRes id: Int): String = appContext.getString(id)
fun stringRes(@StringRes id: Int): String = appContext.getString(id)
fun stringResource(@StringRes id: Int): String = appContext.getString(id)

/** The string resource this id names. */
fun Int.res2String(): String = stringResource(this)
fun localizedString(@StringRes id: Int): String = appContext.getString(id)
fun getStringResource(@StringRes id: Int): String = appContext.getString(id)
fun Int.toText(): String = appContext.getString(this)

fun formatString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun getString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun formattedString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)

/** The plural of [id] for [quantity], the quantity filling its number. */
fun quantityString(@androidx.annotation.PluralsRes id: Int, quantity: Int): String = appContext.resources.getQuantityString(id, quantity, quantity)
fun resFormattedString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun formatStringRes(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun formatResString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun getStringFormat(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun format(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)

/** The app's context. */
fun context(): Context = appContext
fun Int.getString(): String = appContext.getString(this)

/** The resource's entry name, used as a preference key. */
val Int.resName: String get() = appContext.resources.getResourceEntryName(this)

val currentLocale: Locale get() = appContext.resources.configuration.locales[0]

fun formatNumber(n: Number): String = NumberFormat.getInstance(currentLocale).format(n)
@JvmName("formatNumberExt")
fun Number.formatNumber(): String = formatNumber(this)

fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(currentLocale) == View.LAYOUT_DIRECTION_RTL

@JvmOverloads
fun colorOf(@ColorRes id: Int, context: Context? = null): Int = ContextCompat.getColor(context ?: appContext, id)

/** A colour attribute of the context's theme. */
fun Context.getThemeColorOf(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

val Context.accentColor: Int get() = getThemeColorOf(androidx.appcompat.R.attr.colorAccent)
fun accentColor(context: Context): Int = context.accentColor
val Context.primaryColor: Int get() = getThemeColorOf(androidx.appcompat.R.attr.colorPrimary)
fun primaryColor(context: Context): Int = context.primaryColor
/** The theme's colour for plain icons (its secondary text colour). */
val Context.iconColor: Int get() = getThemeColorOf(android.R.attr.textColorSecondary)

private val density get() = appContext.resources.displayMetrics.density
fun dpToPx(dp: Float): Float = dp * density
fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()
val Int.dpToPx: Int get() = dpToPx(this)
fun dp(dp: Number): Float = dp.toFloat() * density
val Number.dp: Int get() = (toFloat() * density + 0.5f).toInt()

/** The activity this context belongs to, unwrapping context wrappers; null if there is none. */
fun Context?.findActivity(): Activity? {
    var c = this
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/** Hides the keyboard typing into [view]. */
fun Fragment.hideKeyboard(view: View) = view.hideKeyboard()

fun Activity.hideKeyboard() {
    (currentFocus ?: window?.decorView)?.hideKeyboard()
}

/** Runs [action] now on the main thread, or posts it there. */
fun runOnUi(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action()
    else Handler(Looper.getMainLooper()).post(action)
}

fun color(@ColorRes id: Int): Int = colorOf(id)
fun stringFromId(@StringRes id: Int): String = appContext.getString(id)
fun colorOf(context: Context?, @ColorRes id: Int): Int = colorOf(id, context)

fun colorFromResource(@ColorRes id: Int): Int = colorOf(id)
fun View.colorFromResource(@ColorRes id: Int): Int = colorOf(id, context)
fun Context.iconActiveColor(): Int = ContextCompat.getColor(this, com.dorderio.core.R.color.iconActive)
fun Context.iconInactiveColor(): Int = ContextCompat.getColor(this, com.dorderio.core.R.color.iconInactive)
val Context.activeIconColor: Int get() = iconActiveColor()
val Context.inactiveIconColor: Int get() = iconInactiveColor()
fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
fun androidx.fragment.app.Fragment.colorFromResources(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

fun str(@StringRes id: Int): String = appContext.getString(id)
val Int.str: String get() = str(this)

/** This app's package name. */
val appPackageName: String get() = appContext.packageName
fun formattedStringOf(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
fun dpToPxInt(dp: Number): Int = (dp.toFloat() * density + 0.5f).toInt()
fun decimalFormatSymbols(): java.text.DecimalFormatSymbols = java.text.DecimalFormatSymbols.getInstance(currentLocale)
/** The id of the resource named [name] of [type], 0 if there is none. */
fun resourceId(name: String, type: String): Int = getResourceId(name, type)
fun String.toResourceId(type: String): Int = resourceId(this, type)
/** Gson as is, without the app's adapters (the same instance here). */
val plainGson: Gson get() = gson

val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
@JvmName("isNightModeOf")
fun isNightMode(context: Context): Boolean = context.isNightMode

/** A colour attribute of [context]'s theme, [fallback] when the theme has none. */
fun getThemeColor(context: Context?, @AttrRes attr: Int, fallback: Int): Int {
    val value = TypedValue()
    if (context?.theme?.resolveAttribute(attr, value, true) != true) return fallback
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

/** A colour attribute of the current screen's theme (or the app's). */
fun getThemeColorOf(@AttrRes attr: Int): Int = (currentActivity ?: appContext).getThemeColorOf(attr)

fun getStringRes(@StringRes id: Int): String = appContext.getString(id)

/** Pixels as dp. */
fun toDp(px: Number): Int = (px.toFloat() / density).toInt()

/** Light enough for dark text on it. */
val Int.isLightColor: Boolean get() = androidx.core.graphics.ColorUtils.calculateLuminance(this) > 0.5

@JvmName("formatStringExt")
fun Int.formatString(vararg args: Any?): String = appContext.getString(this, *args)
val Int.dpAsPx: Int get() = dpToPx(this)
fun formattedResourceString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)

/** The size of the dimension resource [id] in whole pixels. */
fun dimen(@androidx.annotation.DimenRes id: Int): Int = appContext.resources.getDimensionPixelSize(id)

/** The system window insets on the left and right together. */
@Suppress("DEPRECATION")
val androidx.core.view.WindowInsetsCompat.horizontalInsets: Int get() = systemWindowInsetLeft + systemWindowInsetRight

/** [dp] density-independent pixels in pixels of this screen. */
fun scaledSize(dp: Number): Float = dp.toFloat() * displayMetrics.density

/** The app's text named by [key] (a string resource of that name, lower case), or [key] itself when it has none. */
fun titleText(key: String?): String {
    if (key.isNullOrEmpty()) return ""
    val id = appContext.resources.getIdentifier(key.lowercase(), "string", appContext.packageName)
    return if (id != 0) appContext.getString(id) else key
}

/** A subtitle's text by its [key], as [titleText]. */
fun subtitleText(key: String?): String = titleText(key)

/** The fragment shows in the night (dark) theme. */
val Fragment.isDarkTheme: Boolean get() = requireContext().isNightMode

/** The [context] shows in the night (dark) theme. */
fun isDarkTheme(context: Context): Boolean = context.isNightMode

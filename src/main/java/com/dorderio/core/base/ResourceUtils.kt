package com.dorderio.core.base

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/** The resource helpers, called by class name. */
object ResourceUtils {
    @JvmStatic fun formatString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
    @JvmStatic fun string(@StringRes id: Int): String = appContext.getString(id)
    @JvmStatic fun getString(@StringRes id: Int): String = appContext.getString(id)
    @JvmStatic fun formatNumber(n: Number): String = com.dorderio.core.base.formatNumber(n)
    @JvmStatic @JvmOverloads fun color(@ColorRes id: Int, context: Context? = null): Int = colorOf(id, context)
    @JvmStatic @JvmOverloads fun getColor(@ColorRes id: Int, context: Context? = null): Int = colorOf(id, context)
    @JvmStatic fun getQuantityString(id: Int, quantity: Int, vararg args: Any?): String =
        appContext.resources.getQuantityString(id, quantity, *args)

    /** A raised app bar's elevation, in pixels. */
    @JvmStatic fun toolbarElevation(): Float = dpToPx(4f)

    /** The colour the [context]'s theme gives [attr], or [default] where it gives none. */
    @JvmStatic fun attributeColor(context: Context?, @AttrRes attr: Int, default: Int): Int {
        val value = TypedValue()
        return if (context?.theme?.resolveAttribute(attr, value, true) == true) value.data else default
    }
}

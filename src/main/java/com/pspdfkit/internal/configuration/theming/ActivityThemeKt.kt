package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

/**
 * Tries to access a color from a [TypedArray]. If the [TypedArray] does not contain
 * a color for a certain [androidStyleAttribute], it is tried via a theme attr as a fallback.
 * If the fetched theme attr is a reference to a color resource and not a direct color, it is
 * resolved.
 *
 * As a last resort, the given [defaultColor] is used, which needs to be a color resource.
 */
fun TypedArray.getColor(context: Context,
                        @StyleableRes androidStyleAttribute: Int,
                        @AttrRes defaultThemeAttribute: Int,
                        @ColorRes defaultColor: Int): Int =
        if (hasValue(androidStyleAttribute) && isColorType(androidStyleAttribute)) {
            getColor(androidStyleAttribute, Color.TRANSPARENT)
        } else {
            val theme = TypedValue()
            // resolveRefs = true follows attribute and resource references, so data holds the
            // final color rather than a resource id.
            if (context.theme.resolveAttribute(defaultThemeAttribute, theme, true)) {
                theme.data
            } else {
                // This last resort is used only when neither the styled attribute nor the theme
                // attribute resolves; defaultColor is a color resource id, not a packed color.
                ContextCompat.getColor(context, defaultColor)
            }
        }

/**
 * Checks if the value of a [TypedArray] attribute has a color type and can be accessed
 * via getColor().
 */
fun TypedArray.isColorType(@StyleableRes androidStyleAttribute: Int): Boolean {
    val typedValue = TypedValue()
    if (getValue(androidStyleAttribute, typedValue)) {
        // The integer types cover literal colors from #RGB through #AARRGGBB; named colors arrive
        // as strings.
        return typedValue.type == TypedValue.TYPE_NULL
                || typedValue.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT
                // Named colors, like red_paper_color, will be of TypedValue.TYPE_STRING.
                || typedValue.type == TypedValue.TYPE_STRING
    }

    // getValue returns false for an absent attribute, so an unset attribute never counts as a
    // color.
    return false
}

/**
 * Tries to access a color from a [TypedArray]. If the [TypedArray] does not contain
 * a color for a certain [androidStyleAttribute], the [defaultColor] is used as a fallback.
 *
 * The [defaultColor] must be a reference to a color resource (not directly a color!).
 */
internal fun TypedArray.getColor(
    context: Context,
    @StyleableRes androidStyleAttribute: Int,
    @ColorRes defaultColor: Int
): Int =
    if (hasValue(androidStyleAttribute) && isColorType(androidStyleAttribute)) {
        getColor(androidStyleAttribute, 0)
    } else {
        // Unlike the overload with a theme attribute, this one skips the theme lookup and goes
        // straight to the resource.
        ContextCompat.getColor(context, defaultColor)
    }

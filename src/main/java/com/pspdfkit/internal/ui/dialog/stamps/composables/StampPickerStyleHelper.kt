/*
 * Resolves the stamp picker's colors and accept-custom-stamp icon from the current theme once,
 * when constructed, and exposes them as properties. Each value falls back to a fixed default when
 * the theme and stamp-picker style leave it unset, and the icon is tinted with the resolved icon
 * color.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.ViewUtils

class StampPickerStyleHelper(context: Context) {
    val primaryColor = ContextCompat.getColor(context, R.color.design_default_color_primary)
    @ColorInt val gridBackground: Int
    @ColorInt var textColor: Int
    @ColorInt val hintColor: Int
    val customStampAcceptIcon: Drawable?
    @ColorInt val customStampAcceptIconColor: Int
    @ColorInt val customStampAcceptIconBackgroundColor: Int

    init {
        // A null attribute set means values come only from the theme's pspdf__stampPickerStyle
        // attribute or the PSPDFKit_StampPicker style.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)
        // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
        gridBackground = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor, -0x1)
        textColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark))
        hintColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray))
        customStampAcceptIconColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, -0x1)
        customStampAcceptIconBackgroundColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor, ThemeUtils.getThemeColor(context, R.attr.colorAccent))
        val icon = ViewUtils.getDrawable(context, typedArray.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done))

        // If the configured icon cannot be loaded, the stock done icon is loaded with the same
        // tint.
        customStampAcceptIcon = if (icon != null) {
            ViewUtils.tintDrawable(icon, customStampAcceptIconColor)
        } else {
            ViewUtils.getDrawable(context, R.drawable.pspdf__ic_done, customStampAcceptIconColor)
        }
        // Recycling must come after every read from typedArray.
        typedArray.recycle()
    }

    companion object {
        private val ATTRS = R.styleable.pspdf__StampPicker
        private val DEF_STYLE_ATTR = R.attr.pspdf__stampPickerStyle
        private val DEF_STYLE_RES = R.style.PSPDFKit_StampPicker
    }
}

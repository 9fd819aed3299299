/*
 * Resolves the contextual toolbar's colors once, at construction, from the theme's contextual
 * toolbar style, with PSPDFKit_ContextualToolbar as the default style. Background and border
 * colors try the style attribute, then an AppCompat primary theme attribute, then a color
 * resource; icon and alternate colors go from the style attribute straight to a color resource. A
 * null theme sends every field to those final resources.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Used to access theme attributes related to the contextual toolbar.
 */
internal class ContextualToolbarStyle internal constructor(val context: Context) {

    /** The background color of the contextual toolbar.  */
    @ColorInt val backgroundColor: Int

    /** The border color of the contextual toolbar.  */
    @ColorInt val borderColor: Int

    /** The background color of the contextual toolbar submenu.  */
    @ColorInt val submenuBackgroundColor: Int

    /** The border color of the contextual toolbar submenu.  */
    @ColorInt val submenuBorderColor: Int

    /** The color of the contextual toolbar icons.  */
    @ColorInt val iconsColor: Int

    /** The color for the activated state of the contextual toolbar icons.  */
    @ColorInt var iconsColorActivated: Int

    /** The alternate background color.  */
    @ColorInt val alternateBackgroundColor: Int

    init {
        // A null theme gives a null array through the safe call, which routes construction to the
        // else branch.
        val a = context.theme?.obtainStyledAttributes(
            null,
            R.styleable.pspdf__ContextualToolbar,
            R.attr.pspdf__contextualToolbarStyle,
            R.style.PSPDFKit_ContextualToolbar
        )
        if (a != null) {
            // A style value counts only if it is a color type; otherwise colorPrimaryDark from the
            // theme is used, then pspdf__color_dark. The border shares this chain, so both colors
            // match when neither is styled.
            backgroundColor = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor,
                androidx.appcompat.R.attr.colorPrimaryDark,
                R.color.pspdf__color_dark
            )

            borderColor = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__borderColor,
                androidx.appcompat.R.attr.colorPrimaryDark,
                R.color.pspdf__color_dark
            )

            // Submenu colors use colorPrimary rather than colorPrimaryDark as their theme
            // fallback.
            submenuBackgroundColor = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor,
                androidx.appcompat.R.attr.colorPrimary,
                R.color.pspdf__color
            )

            submenuBorderColor = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__submenuBorderColor,
                androidx.appcompat.R.attr.colorPrimary,
                R.color.pspdf__color
            )

            // Three-argument overload: there is no theme step, so an unset or non-color value goes
            // straight to the white resource.
            iconsColor = a.getColor(
                context,
                R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor,
                R.color.pspdf__color_white
            )

            // This is the only var field, so it alone can be reassigned after construction.
            iconsColorActivated = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated,
                R.color.pspdf__color_white
            )

            alternateBackgroundColor = a.getColor(context,
                R.styleable.pspdf__ContextualToolbar_pspdf__alternateBackgroundColor,
                R.color.pspdf__gray_10
            )


            // Recycle only after every read; the array must not be touched afterwards.
            a.recycle()
        } else {
            // Each value here is the last resort of the matching chain above, so keep the two
            // branches in step when changing a default.
            backgroundColor = ContextCompat.getColor(context,
                R.color.pspdf__color_dark
            )
            borderColor = ContextCompat.getColor(context,
                R.color.pspdf__color_dark
            )
            submenuBackgroundColor = ContextCompat.getColor(context,
                R.color.pspdf__color
            )
            submenuBorderColor = ContextCompat.getColor(context,
                R.color.pspdf__color
            )
            iconsColor = ContextCompat.getColor(context,
                R.color.pspdf__color_white
            )
            iconsColorActivated = ContextCompat.getColor(context,
                R.color.pspdf__color_white
            )
            alternateBackgroundColor = ContextCompat.getColor(context,
                R.color.pspdf__gray_10
            )
        }
    }
}

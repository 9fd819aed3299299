/*
 * Obtains the theme's main toolbar style attributes and reads the toolbar theme resource from
 * them, defaulting to the dark AppCompat action-bar overlay.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R

/**
 * Callers own the returned array and must recycle it after reading, as getToolbarTheme does.
 */
internal fun getMainToolbarStyleAttributes(context: Context): TypedArray =
    context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__MainToolbar,
        R.attr.pspdf__mainToolbarStyle,
        R.style.PSPDFKit_MainToolbar
    )

fun getToolbarTheme(context: Context): Int {
    getMainToolbarStyleAttributes(context).run {
        val popupTheme = getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme,
                androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar)

        recycle()
        return popupTheme
    }
}

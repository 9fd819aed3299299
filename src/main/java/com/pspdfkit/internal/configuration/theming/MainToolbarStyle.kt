package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.pspdfkit.R

/**
 * Used to access theme attributes related to the main toolbar.
 */
class MainToolbarStyle internal constructor(val context: Context) {

    /** The background color of the main toolbar.  */
    @ColorInt
    val backgroundColor: Int

    /** The text color of the main toolbar.  */
    @ColorInt
    val textColor: Int

    /** The popup theme of the toolbar.  */
    @StyleRes
    val popupTheme: Int

    init {
        // The array already applies the PSPDFKit_MainToolbar default style, so unset attributes
        // fall back there first.
        getMainToolbarStyleAttributes(context).run {
            backgroundColor = getColor(context,
                R.styleable.pspdf__MainToolbar_pspdf__backgroundColor,
                androidx.appcompat.R.attr.colorPrimary,
                R.color.pspdf__color
            )
            textColor = getColor(context,
                R.styleable.pspdf__MainToolbar_pspdf__textColor,
                R.color.pspdf__color_white
            )
            // If no popup theme is set, the light AppCompat overlay is used.
            popupTheme = getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme,
                androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light
            )

            // Recycled only after all three values are read, since the array must not be used
            // afterwards.
            recycle()
        }
    }
}

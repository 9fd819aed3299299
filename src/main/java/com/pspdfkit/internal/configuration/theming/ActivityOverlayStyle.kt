/*
 * Resolves the activity title overlay color once, at construction, from the theme's overlay style
 * attribute, falling back to the white color resource when no color-typed value is set.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.R

class ActivityOverlayStyle (val context: Context) {

    @ColorInt val activityTitleTextColor: Int

    init {
        context.theme.obtainStyledAttributes(null, R.styleable.pspdf__PdfActivityOverlay, R.attr.pspdf__PdfActivityOverlayStyle, 0).run {
            activityTitleTextColor = getColor(context, R.styleable.pspdf__PdfActivityOverlay_pspdf__activityTitleOverlayColor, R.color.pspdf__color_white)
            recycle()
        }
    }
}

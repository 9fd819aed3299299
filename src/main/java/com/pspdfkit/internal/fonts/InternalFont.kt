/*
 * Defines a closed set of three built-in fonts, each a singleton Font that also carries a drawable
 * resource id for its icon. Lookup by name ignores case and returns null for any name outside
 * these three.
 */
package com.pspdfkit.internal.fonts

import androidx.annotation.DrawableRes
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

internal sealed class InternalFont(fontName: String, @DrawableRes val fontDrawable: Int) : Font(fontName) {

    /**
     * The comparison ignores case, so "helvetica" and "HELVETICA" both match Helvetica.
     */
    fun matches(name: String) = this.name.equals(name, true)

    /** The Helvetica font */
    object Helvetica : InternalFont("Helvetica", R.drawable.pspdf__ic_font_helvetica)

    /** The Courier font */
    object Courier : InternalFont("Courier", R.drawable.pspdf__ic_font_courier)

    /** The Times font */
    object Times : InternalFont("Times", R.drawable.pspdf__ic_font_times)

    companion object {
        // Branches are checked in order and the first match wins, so "times" returns Times and an
        // unknown name such as "Arial" returns null.
        fun getByName(fontName: String): InternalFont? =
            when (true) {
                Helvetica.matches(fontName) -> Helvetica
                Courier.matches(fontName) -> Courier
                Times.matches(fontName) -> Times
                else -> null
            }
    }
}

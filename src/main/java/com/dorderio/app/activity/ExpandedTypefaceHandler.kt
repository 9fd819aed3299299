/*
 * Callback for a loaded typeface: it hides the given progress bar and styles the given text view.
 */
package com.dorderio.app.activity

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

private class ExpandedTypefaceHandler(
    private val holder: GoogleFontsActivity.ViewHolder,
    private val position: Int,
    private val progressBar: View,
    private val tvFontFamily: TextView
) : (Typeface?) -> Unit {

    override fun invoke(tf: Typeface?) {
        // A recycled holder may now show another position, so a late load is ignored rather than
        // styling the wrong row.
        if (holder.bindingPosition == position) {
            progressBar.visibility = View.INVISIBLE
            tvFontFamily.typeface = tf
        }
    }

}

/*
 * Applies a loaded typeface to the holder's font name text and hides its spinner, but only while
 * it still shows the requested position.
 */
package com.dorderio.app.activity

import android.graphics.Typeface
import android.view.View

internal class TypefaceBinder(
    private val holder: GoogleFontsActivity.ViewHolder,
    private val position: Int
) : (Typeface?) -> Unit {

    override fun invoke(tf: Typeface?) {
        if (holder.bindingPosition == position) {
            holder.progressBar.visibility = View.INVISIBLE
            holder.fontFamilyText.typeface = tf
        }
    }

}

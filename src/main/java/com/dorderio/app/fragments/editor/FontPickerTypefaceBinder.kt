/*
 * Applies a loaded typeface to a row label and hides the row's spinner.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Typeface
import android.view.View

internal class FontPickerTypefaceBinder(private val holder: FontPicker.ViewHolder, private val position: Int) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        // A recycled holder now bound to another position drops this late result.
        if (holder.boundPosition() == position) {
            holder.progressBar.visibility = View.INVISIBLE
            holder.tvLabel.typeface = typeface
        }
    }
}

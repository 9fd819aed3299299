/*
 * Applies a loaded typeface to a layer holder's edit text and hides its placeholder, but only
 * while the holder still shows the requested position.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Typeface
import android.view.View

class BindTextTypefaceCallback(
    private val holder: Layers.ViewHolder,
    private val position: Int
) : (Typeface?) -> Unit {

    override fun invoke(tf: Typeface?) {
        with(holder) {
            if (bindingPosition == position) {
                placeholderView.visibility = View.GONE
                editText.typeface = tf
            }
        }
    }
}

/*
 * Shows a SharpDrawable on this ImageView through setImageDrawable.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.pixplicity.sharp.SharpDrawable

fun ImageView.applySharpDrawable(drawable: SharpDrawable) {
    setImageDrawable(drawable)
}

/*
 * Wraps a Sharp picture in a CroppedSharpDrawable with integer bounds covering its float bounds.
 */
package com.dorderio.app.utilities

import android.graphics.drawable.Drawable
import com.pixplicity.sharp.SharpPicture
import kotlin.math.ceil

fun SharpPicture.cropDrawable(): Drawable = CroppedSharpDrawable(picture).also { drawable ->
    val rect = bounds
    // Left and top are truncated and right and bottom rounded up, so 0.4..10.2 becomes 0..11.
    drawable.setBounds(rect.left.toInt(), rect.top.toInt(), ceil(rect.right).toInt(), ceil(rect.bottom).toInt())
}

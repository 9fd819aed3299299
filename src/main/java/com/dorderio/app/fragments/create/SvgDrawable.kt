package com.dorderio.app.fragments.create

import android.graphics.drawable.Drawable
import com.pixplicity.sharp.SharpPicture

/** A parsed SVG, ready to be shown as a drawable. */
class SvgDrawable(private val picture: SharpPicture) {
    fun toDrawable(): Drawable = picture.drawable
}

object ViewUtils {
    /** Drops a load still pending for [view] from an earlier bind, so it can't replace what is set now. */
    fun reset(view: android.widget.ImageView) = com.squareup.picasso.Picasso.get().cancelRequest(view)
}

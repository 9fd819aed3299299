package com.dorderio.app.activity.main

import android.view.View
import com.pixplicity.sharp.SharpDrawable

/** Views that show SVG pictures. */
object SvgViews {
    /** [view] draws pictures as SVGs need (in software). */
    fun prepare(view: View) = SharpDrawable.prepareView(view)
}

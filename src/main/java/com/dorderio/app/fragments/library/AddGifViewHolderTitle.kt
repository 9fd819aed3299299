package com.dorderio.app.fragments.library

import android.view.View
import android.widget.TextView
import com.dorderio.app.utilities.App
import com.dorderio.core.base.getString
import com.dorderio.pdf.R

suspend fun BrandKitVideos.setAddGifTitle(view: View) {
    // Without access to App.DORDERIO or App.DORDERIO_PRO, the title keeps the text the layout
    // gives it.
    if (!App.DORDERIO.hasAccess(this) && !App.DORDERIO_PRO.hasAccess(this)) return

    view.findViewById<TextView>(R.id.tvTitle).text = "${R.string.plus_gif.getString()} ${R.string.beta.getString()}"
}

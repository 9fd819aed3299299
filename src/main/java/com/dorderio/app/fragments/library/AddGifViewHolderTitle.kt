package com.dorderio.app.fragments.library

import android.view.View
import android.widget.TextView
import com.dorderio.app.utilities.App
import com.dorderio.pdf.R

suspend fun BrandKitVideos.setAddGifTitle(view: View) {
    // Without access to App.DORDERIO or App.DORDERIO_PRO, the title keeps the text the layout
    // gives it.
    if (!App.DORDERIO.hasAccess(requireContext()) && !App.DORDERIO_PRO.hasAccess(requireContext())) return

    view.findViewById<TextView>(R.id.tvTitle).text = "${getString(R.string.plus_gif)} ${getString(R.string.beta)}"
}

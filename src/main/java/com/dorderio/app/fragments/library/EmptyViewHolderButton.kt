/*
 * Wires a library empty-state button by the user's access. With access to App.DORDERIO_PRO or
 * App.DORDERIO, the button keeps its layout text and tapping opens that app at its add-video
 * target. Without either, the button's text is replaced and tapping opens App.DORDERIO.
 */
package com.dorderio.app.fragments.library

import android.widget.TextView
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.openApp
import com.dorderio.app.utilities.openInApp
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R

suspend fun BrandKitVideos.setupEmptyButton(bUseDorderio: TextView) {
    // App.DORDERIO_PRO is checked first, so it is the redirect target when both are accessible.
    val app: App? = when {
        App.DORDERIO_PRO.hasAccess(this) -> App.DORDERIO_PRO
        App.DORDERIO.hasAccess(this) -> App.DORDERIO
        else -> null
    }

    if (app != null)
        bUseDorderio.setOnClickListener { onAddVideoClick(app) }
    else {
        bUseDorderio.setTextResource(R.string.get_dorderio_for_free)
        bUseDorderio.setOnClickListener { onUpgradeClick() }
    }
}

private fun BrandKitVideos.onUpgradeClick() {
    activity?.openApp(App.DORDERIO, "video editing")
}

private fun BrandKitVideos.onAddVideoClick(app: App) {
    // The target is built from RedirectTarget.ADD_VIDEO.lowerCaseName plus a company query
    // parameter taken from brandKitContext.isCompany.
    activity?.openInApp(app, "${RedirectTarget.ADD_VIDEO.lowerCaseName}?company=${brandKitContext.isCompany}")
}

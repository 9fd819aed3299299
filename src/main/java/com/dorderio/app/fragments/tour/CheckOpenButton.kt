/*
 * Relabels the tour's open button to the open string when the given app is installed; a null app
 * or null button leaves the label unchanged.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.App
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R

suspend fun checkOpenButton(app: App?, moreAppsTour: MoreAppsTour) {
    if (app == null) return

    if (app.isInstalled(moreAppsTour))
        moreAppsTour.openButton?.setTextResource(R.string.open)
}

/*
 * ImageView extension that delegates logo loading to loadLogoImage.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company

fun ImageView.applyLogoImageAgain(
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    company: Company?,
    viewHeight: Int,
    pngUrl: String?
) {
    // Every argument is forwarded unchanged and in order, nulls included.
    loadLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl)
}

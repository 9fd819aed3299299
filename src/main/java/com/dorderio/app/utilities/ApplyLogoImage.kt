/*
 * ImageView extension that hands logo loading to loadLogoImage.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company

fun ImageView.applyLogoImage(
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    company: Company?,
    viewHeight: Int,
    pngUrl: String?
) {
    // All five arguments pass through unchanged and in order, nulls included.
    loadLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl)
}

/*
 * ImageView extension whose whole body is a call to loadLogoImage.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company

fun ImageView.applyLogoImageOnce(
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    company: Company?,
    viewHeight: Int,
    pngUrl: String?
) {
    // Arguments pass through as given, with company and pngUrl possibly null.
    loadLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl)
}

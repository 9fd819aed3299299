/*
 * Recomputes header height and spacer size from the laid-out image view.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.core.activity.ToolbarActivity
import kotlin.math.max

internal class UpdateContentHeightOnLaidOut(
    private val activity: MediaLicensePaymentActivity,
) {
    fun onLaidOut(v: ImageView) {
        // The header never shrinks below inset plus toolbar: image 60, inset 24 and toolbar 56
        // give 80.
        activity.headerHeight = max(v.height, activity.topInset + activity.toolbarHeight)
        activity.spacer.minimumHeight = activity.totalHeight - activity.headerHeight - activity.footerHeight
    }
}

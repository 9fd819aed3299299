/*
 * After a successful load for the item still shown, marks content height as updated and defers
 * header and spacer sizing until the image view is laid out.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.MediaItem
import com.dorderio.core.util.doOnLaidOut

internal class UpdateContentHeight(
    private val item: MediaItem,
) {
    fun updateContentHeight(host: MediaLicensePaymentActivity, success: Boolean) {
        if (success && host.currentItem == item) {
            host.contentHeightUpdated = true
            host.imageView.doOnLaidOut(
                UpdateContentHeightOnLaidOut(host)::onLaidOut
            )
        }
    }
}

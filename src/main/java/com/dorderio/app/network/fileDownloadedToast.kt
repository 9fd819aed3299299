/*
 * Shows a toast pointing the user to notifications, then posts the file-downloaded event.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.model.Event
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

suspend fun fileDownloadedToast(context: Context) {
    context.toast(R.string.check_your_notifications_for_requested_download)
    Event("cmdFileDownloaded").post()
}

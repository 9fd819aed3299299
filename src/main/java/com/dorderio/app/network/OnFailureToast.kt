/*
 * Shows the error title and then the message as toasts, followed by a toast pointing the user to
 * notifications for the download.
 */
package com.dorderio.app.network

import android.content.Context

import com.dorderio.core.util.toast


fun onFailureToast(context: Context, errorTitle: String?, errorMessage: String?) {
    toast(context, errorTitle)
    toast(context, errorMessage)
    context.toast(com.dorderio.pdf.R.string.check_your_notifications_for_requested_download)
}

/*
 * When invoked, starts contact support from the print-proof activity and tags the details JSON
 * with a download-timeout reason.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.contactSupport

internal class OnDownloadTimeout(private val activity: OrderPrintProofActivity) : kotlin.jvm.functions.Function0<kotlin.Unit> { override fun invoke() {
        activity.contactSupport(details = { DownloadTimeoutReason(it) })
    }
}

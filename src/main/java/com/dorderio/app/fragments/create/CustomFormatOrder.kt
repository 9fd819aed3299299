/*
 * Fetches sizes, hides the progress indicator, then opens format ordering for a result or reports
 * being offline.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.utilities.showOfflineMessage
import com.dorderio.core.util.newIntentForClass

internal suspend fun TemplatesOverview.openCustomFormatOrder() {
    val sizeResponse = sizeRepository.fetchSizes()
    setProgressVisibility(View.GONE)

    if (sizeResponse.success)
        // Request code 6001 tags the result; nothing starts if the fragment has no activity.
        activity?.let { startActivityForResult(it.newIntentForClass(FormatOrderActivity::class.java), 6001) }
    else
        showOfflineMessage()
}

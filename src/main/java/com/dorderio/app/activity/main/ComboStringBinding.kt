/*
 * Fetches conversion data for a URL, then, if the holder still shows the same position, fills its
 * notification text with the combo string made clickable through comboStringClick.
 */
package com.dorderio.app.activity.main

import android.text.SpannableString
import com.dorderio.app.utilities.comboStringFor
import com.dorderio.app.utilities.conversionData

private suspend fun NotificationsActivity.ViewHolder.bindComboString(activity: NotificationsActivity, conversionDataUrl: String, position: Int) {
    // A null result skips binding, so the text stays as it was.
    activity.conversionData(conversionDataUrl, false)?.let {
        // The holder may have been rebound to another item while loading
        if (position == currentPosition()) {
            comboStringFor(conversionDataUrl).let { comboString ->
                tvNotification.text = SpannableString(comboString).apply {
                    addClickableSpan(this, comboString, comboStringClick(activity, conversionDataUrl))
                }
            }
        }
    }
}

/*
 * Records in shared preferences that a download request should be shared once its download
 * finishes.
 */
package com.dorderio.app.network

import android.content.SharedPreferences
import com.dorderio.core.base.putBoolean

private suspend fun markShareAfterDownload(
    prefs: SharedPreferences,
    downloadRequestId: String
) {
    prefs.putBoolean("prefsKeyShareAfterDownload_$downloadRequestId", true)
}

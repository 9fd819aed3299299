/*
 * Runs the share handling on the main dispatcher, then, once it has finished, records the request
 * id under the prefsKeyShareAfterDownload_ prefix in the given preferences.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.fragments.PreferenceKeys
import com.dorderio.app.utilities.handleShareAfterDownload
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

suspend fun shareAfterDownload(userPrefs: SharedPreferences, requestId: String, context: Context) {
    withContext(mainDispatcher()) {
        handleShareAfterDownload(context)
    }

    PreferenceKeys.putPreference(StringBuilder("prefsKeyShareAfterDownload_"), requestId, userPrefs)
}

package com.dorderio.app.activity.main

import com.dorderio.app.EventParams
import com.dorderio.app.utilities.Analytics

/**
 * Tracks changes of the "Upload original" preference.
 */
internal object SettingsActivityUploadOriginalTracker : (Any) -> Unit {
    override fun invoke(it: Any) {
        // The value is reported through toString(), so a Boolean arrives as "true" or "false".
        Analytics.track("Upload original", EventParams.of("enabled", it.toString()))
    }
}

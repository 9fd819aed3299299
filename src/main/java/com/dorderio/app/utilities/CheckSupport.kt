package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import com.dorderio.app.BuildConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.ForceUpdateActivity

/**
 * This version is no longer supported when the app config's "min_supported_version" is above its
 * version code: the update screen takes over.
 */
fun Activity.checkSupport() {
    val minSupported = Dorderio.configRepository.getConfig()?.optInt("min_supported_version") ?: 0
    if (BuildConfig.VERSION_CODE < minSupported)
        startActivity(Intent(this, ForceUpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}

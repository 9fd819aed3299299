package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.BuildConfig
import com.dorderio.core.base.getPreferences

/** What a usage line ends with: the app's version and flavour, and the device it runs on. */
val usageSuffix: String
    get() = " (${BuildConfig.VERSION_NAME} $FLAVOR, Android ${android.os.Build.VERSION.RELEASE}, ${android.os.Build.MODEL})"

/** What the app keeps of its use on this device, e.g. the editor's history version last stored for each page. */
fun usagePrefs(): SharedPreferences = getPreferences("usage")

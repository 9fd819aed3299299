package com.dorderio.app.utilities

import com.dorderio.app.BuildConfig

/** What a usage line ends with: the app's version and flavour, and the device it runs on. */
val usageSuffix: String
    get() = " (${BuildConfig.VERSION_NAME} $FLAVOR, Android ${android.os.Build.VERSION.RELEASE}, ${android.os.Build.MODEL})"

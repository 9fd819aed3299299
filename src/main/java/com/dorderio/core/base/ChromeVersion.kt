package com.dorderio.core.base

import android.os.Build
import android.webkit.WebView

/** The major version of the WebView (Chrome) the device renders web content with; 0 when unknown. */
fun chromeVersion(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        WebView.getCurrentWebViewPackage()?.versionName?.substringBefore('.')?.toIntOrNull() ?: 0
    else 0

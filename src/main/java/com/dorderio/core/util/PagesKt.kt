package com.dorderio.core.util

import com.dorderio.core.activity.ToolbarActivity

/**
 * Opens the web page [url] (its format specifiers, if any, filled with [args]); [onDismiss] runs
 * once it has been handed on.
 */
fun ToolbarActivity.openPage(url: String, vararg args: Any?, onDismiss: (() -> Unit)? = null) {
    openUrl(if ('%' in url && args.isNotEmpty()) url.format(*args) else url)
    onDismiss?.invoke()
}

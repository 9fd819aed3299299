/*
 * Turns a url into the text shown for it; strings not starting with "http" pass unchanged, as does
 * every url outside production and build environments. PDF and log urls become dashboard links
 * ending in "/pdf" or "/log"; any other url shows the default text, plus its saved file path.
 */
package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment
import com.dorderio.core.base.getString

private fun String.resolveDisplayUrl(defaultValue: String): String {
    var url = this
    if (url.startsWith("http", ignoreCase = true)) {
        if (!AppEnvironment.isProduction && !AppEnvironment.isBuild)
            return url

        if (url.startsWith(AppEnvironment.pdfBaseUrl))
            url = "http://admin-panel.example/dashboard/newadmin/webapp/groove/${url.substring(AppEnvironment.pdfBaseUrl.length)}/pdf"
        else if (url.startsWith(AppEnvironment.logBaseUrl))
            url = "http://admin-panel.example/dashboard/newadmin/webapp/groove/${url.substring(AppEnvironment.logBaseUrl.length)}/log"
        else {
            // The key holds the whole url; without a saved path only the default text is shown.
            val filePath = userPreferences.getString("prefsKeyPdfFilePathForUrl_$url")
            url = if (filePath.isNotEmpty()) "$defaultValue : $filePath" else defaultValue
        }
    }
    return url
}

val String.hideUrl: String
    get() = resolveDisplayUrl("-URL hidden-")

fun hideUrl(url: String): String = url.hideUrl

/**
 * The url itself is the default, so an unknown url stays visible, followed by its saved path when
 * one exists.
 */
val String.hideUrlIfEncryptedVersionExists: String
    get() = resolveDisplayUrl(this)

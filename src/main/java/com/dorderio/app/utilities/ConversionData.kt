package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

/** The key a converted document's data is stored under: its URL without the query (null for a blank URL). */
fun String.toConversionDataUrl(): String? = fileIdFromUrl(this)

/** Opens the converted document stored under [key] (its URL) in a viewer; an empty key opens nothing. */
suspend fun Context.openConversionData(key: String) {
    if (key.isNotEmpty())
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(key)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

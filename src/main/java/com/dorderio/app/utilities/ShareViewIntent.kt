/*
 * Hands a URI to whichever app the system picks for viewing it.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.withFlagNewTask

suspend fun Context.shareViewIntent(uri: Uri) {
    startActivity(Intent(Intent.ACTION_VIEW, uri).withFlagNewTask())
}

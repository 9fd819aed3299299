/*
 * Forwards a rendered intent unchanged to the service's handleIntent.
 */
package com.dorderio.app.network

import android.content.Intent

internal fun DownloadProjectService.handleRenderedIntent(intent: Intent) {
    handleIntent(intent)
}

/*
 * Passes a completed download's id, url and path, with the context, on to OnDownload.add.
 */
package com.dorderio.app.network

import android.content.Context

fun onCompletedAddDownload(context: Context, downloadId: Long, url: String, path: String) {
    OnDownload.add(context, downloadId, url, path)
}

/*
 * Makes the same call as onCompletedAddDownload, forwarding the download's id, url and path to
 * OnDownload.add.
 */
package com.dorderio.app.network

import android.content.Context

fun onCompletedAddDownloadAlt(context: Context, downloadId: Long, url: String, path: String) {
    OnDownload.add(context, downloadId, url, path)
}

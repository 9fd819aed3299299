/*
 * Runs on the UI thread with the saved image's URI. It stops when the options are no longer
 * usable, shows an error when the URI is null, and otherwise starts a JPEG share intent aimed at
 * the chosen package.
 */
package com.dorderio.app.fragments

import android.net.Uri

import com.dorderio.app.network.FileDownloadService

import com.dorderio.app.utilities.shareIntent
import com.dorderio.app.utilities.showError

class ShareImage(private val saver: SaveSharedImage, private val savedShareImage: Uri?) : (ExportOptions) -> Unit {
    override fun invoke(options: ExportOptions) {
        if (!options.isUsable())
            return

        if (savedShareImage == null)
            options.activity?.showError()
        else {
            // The intent carries the one saved URI and the JPG MIME type.
            val intent = shareIntent(saver.share.options.project, listOf(savedShareImage), saver.share.packageName,
                    FileDownloadService.Format.JPG.mimeType)
            options.startActivity(intent)
        }
    }
}

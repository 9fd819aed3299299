/*
 * Proceed-button handler that passes every setting captured by ConfirmFullDownload, in the same
 * order, to options.downloadFileDefaults.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

class ConfirmFullDownloadProceed(private val confirm: ConfirmFullDownload) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        confirm.options.downloadFileDefaults(confirm.format, confirm.highQuality, confirm.transparentBackground,
                confirm.split, confirm.shrink, confirm.shareToPackage, confirm.multipleImagesAsZip)
    }
}

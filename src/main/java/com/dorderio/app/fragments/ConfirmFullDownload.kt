/*
 * Fills a confirmation dialog builder with proceed, contact and cancel buttons. The constructor
 * keeps every export setting so the proceed handler can pass them on to
 * ExportOptions.downloadFileDefaults, while the contact handler only reads the options' activity.
 */
package com.dorderio.app.fragments

import androidx.appcompat.app.AlertDialog

import com.dorderio.app.network.Format
import com.dorderio.pdf.R

import com.dorderio.core.util.AlertBuilder

import com.dorderio.core.base.formatString

class ConfirmFullDownload(val options: ExportOptions, val format: Format, val highQuality: Boolean,
                          val transparentBackground: Boolean, val split: Boolean, val shrink: Boolean,
                          val shareToPackage: String?, val multipleImagesAsZip: Boolean) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(dialog: AlertBuilder<AlertDialog>) {
        with(dialog) {
            positiveButton(R.string.proceed, ConfirmFullDownloadProceed(this@ConfirmFullDownload))
            // The neutral label comes from the contact_s format string filled with the configured
            // contact name.
            neutralPressed(formatString(R.string.contact_s, AppConfig.current.contactName()), ConfirmFullDownloadContactSupport(this@ConfirmFullDownload))
            negativeButton(android.R.string.cancel, ConfirmFullDownloadCancel)
        }
    }
}

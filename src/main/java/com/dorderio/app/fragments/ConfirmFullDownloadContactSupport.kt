/*
 * Neutral-button handler that toasts Support.FEATURE_REQUEST.subjectId on the options' activity,
 * or does nothing when that activity is null.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

import com.dorderio.app.utilities.Support

import com.dorderio.core.util.toast

class ConfirmFullDownloadContactSupport(private val confirm: ConfirmFullDownload) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        confirm.options.activity?.toast(Support.FEATURE_REQUEST.subjectId)
    }
}

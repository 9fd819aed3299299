/*
 * Shows a progress dialog titled by whether an OkHttp Call was passed in.
 */
package com.dorderio.app.activity.main

import com.dorderio.pdf.R
import okhttp3.Call

internal class ShowDownloadProgress(private val activity: DesignEditorActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Any value other than a Call or null throws ClassCastException here.
        val call = value as Call?

        activity.showProgressDialogWithTitle(
            if (call != null) R.string.downloading_file else R.string.processing,
            R.string.this_may_take_a_while
        )
        // Dismissing the dialog cancels the call, if there is one.
        activity.progressDialog?.setOnDismissListener { call?.cancel() }
    }
}

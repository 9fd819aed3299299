/*
 * Shows a download progress dialog for an OkHttp call and ties that dialog's dismissal to
 * cancelling the call and finishing the activity.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.pdf.R
import okhttp3.Call

object DownloadProgressCallback : (FileConversionActivity, Call) -> Unit {
    override fun invoke(activity: FileConversionActivity, call: Call) {
        showDownloadProgress(activity, call)
    }

    private fun showDownloadProgress(activity: FileConversionActivity, call: Call) {
        // If progressDialog is still null after this call, the safe call skips the listener, so
        // dismissal cancels nothing.
        activity.showProgressDialog(R.string.this_may_take_a_while, R.string.downloading_file)

        // Dismissing the progress dialog aborts the download and closes the screen
        activity.progressDialog?.setOnDismissListener { cancelOnDismiss(call, activity, it) }
    }

    private fun cancelOnDismiss(call: Call, activity: FileConversionActivity, it: DialogInterface) {
        call.cancel()
        activity.finish()
    }
}

/*
 * Starts heavy processing on UserProjects by setting the shared flag and showing a progress
 * dialog, which names a download when a call is given. The dialog's dismiss listener resets the
 * flag and cancels that call. With no call, it shows a notice instead.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

class UserProjectsShowProcessing(private val heavyProcessing: Ref.BooleanRef, private val projects: UserProjects) : (Call?) -> Unit {
    override fun invoke(call: Call?) {
        call.showProcessingDialog()
    }

    private fun Call?.showProcessingDialog() {
        heavyProcessing.element = true

        projects.showProgress(R.string.this_may_take_a_while, if (this != null) R.string.downloading_file else R.string.processing)

        // Without this listener, dismissing the dialog would leave the flag set and the call
        // running.
        projects.dialog?.setOnDismissListener(cancelOnDismiss(heavyProcessing, this))
    }

    companion object {
        private fun cancelOnDismiss(heavyProcessing: Ref.BooleanRef, call: Call?) = DialogInterface.OnDismissListener {
            heavyProcessing.element = false
            if (call != null) {
                call.cancel()
            } else {
                DialogHelper.showNoCallToCancel()
            }
        }
    }
}

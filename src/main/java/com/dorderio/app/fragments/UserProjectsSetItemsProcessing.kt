/*
 * Flags heavy processing as active and shows a progress dialog on UserProjects. The dialog says
 * downloading when an HTTP call is supplied and processing otherwise. Dismissing the dialog clears
 * the shared flag and cancels the call if one exists.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

class UserProjectsSetItemsProcessing(private val heavyProcessing: Ref.BooleanRef, private val projects: UserProjects) : (Call?) -> Unit {
    override fun invoke(call: Call?) {
        call.showProcessingDialog()
    }

    private fun Call?.showProcessingDialog() {
        heavyProcessing.element = true

        projects.showProgress(R.string.this_may_take_a_while, if (this != null) R.string.downloading_file else R.string.processing)

        projects.dialog?.setOnDismissListener(cancelOnDismiss(heavyProcessing, this))
    }

    companion object {
        /**
         * The BooleanRef is shared with other callbacks, so clearing it here is seen by all of
         * them.
         */
        private fun cancelOnDismiss(heavyProcessing: Ref.BooleanRef, call: Call?) = DialogInterface.OnDismissListener {
            heavyProcessing.element = false
            if (call != null)
                call.cancel()
            else
                DialogHelper.showNoCallToCancel()
        }
    }
}

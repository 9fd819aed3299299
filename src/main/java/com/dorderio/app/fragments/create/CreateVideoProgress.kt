/*
 * Shows a progress dialog for a long task and sets the shared heavyProcessing flag to true. When
 * the dialog is dismissed, the flag is cleared and the work is cancelled.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

private class CreateVideoProgress(
    private val heavyProcessing: Ref.BooleanRef,
    private val picker: OnlinePhotoPicker
) : (Call?) -> Unit {
    override fun invoke(call: Call?) {
        showProgress(call)
    }

    private fun showProgress(call: Call?) {
        heavyProcessing.element = true
        // With a call, the message reads downloading_file; without one, it reads processing.
        picker.showProgress(R.string.this_may_take_a_while, if (call != null) R.string.downloading_file else R.string.processing)
        picker.dialog?.setOnDismissListener {
            heavyProcessing.element = false
            // cancel returns Unit, so the fallback runs only when there is no call.
            call?.cancel() ?: DialogHelper.cancel()
        }
    }
}

/*
 * Shows a progress dialog for long-running work and raises a shared flag marking that work as
 * active. Dismissing the dialog lowers the flag and cancels the pending work.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

class VideoPartsOnHeavyProcessing(
    private val heavyProcessing: Ref.BooleanRef,
    private val parts: VideoParts
) {
    companion object {
        private fun onHeavyProcessingDismiss(
            heavyProcessing: Ref.BooleanRef, call: Call?, di: DialogInterface
        ) {
            heavyProcessing.element = false
            // cancel() returns Unit, so the helper's cancel runs only when no network call was
            // passed.
            call?.cancel() ?: DialogHelper.cancel()
        }
    }

    /**
     * The second message depends on whether a call was passed: downloading when there is one,
     * processing when there is none.
     */
    val showHeavyProcessing: (call: Call?) -> Unit = { call ->
        heavyProcessing.element = true
        parts.showProgress(R.string.this_may_take_a_while, if (call != null) R.string.downloading_file else R.string.processing)
        parts.dialog?.setOnDismissListener { di ->
            onHeavyProcessingDismiss(heavyProcessing, call, di)
        }
    }
}

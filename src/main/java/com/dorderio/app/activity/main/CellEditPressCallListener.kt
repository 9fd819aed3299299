/*
 * Callback run when a cell edit starts work. It sets the shared heavyProcessing flag and shows a
 * progress dialog whose dismissal cancels the work. CellEditPressPartListener later reads the same
 * flag to decide whether it must tear that dialog down.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R

import kotlin.jvm.internal.Ref

import okhttp3.Call

class CellEditPressCallListener(
    private val heavyProcessing: Ref.BooleanRef,
    private val projects: Projects
) : (Call?) -> Unit {
    companion object {
        fun cancelCallOnDismiss(
            heavyProcessing: Ref.BooleanRef,
            call: Call?,
            di: DialogInterface
        ) {
            // Cleared so that a result arriving after the dismissal does not try to hide the
            // dialog again.
            heavyProcessing.element = false
            // The elvis branch runs only when call is null, meaning local processing rather than a
            // download.
            call?.cancel() ?: DialogHelper.cancelProcessing()
        }
    }

    override fun invoke(call: Call?) {
        heavyProcessing.element = true
        projects.showProgress(
            R.string.this_may_take_a_while,
            if (call != null) R.string.downloading_file else R.string.processing
        )
        // If progressDialog is null, dismissal has no cancel hook.
        projects.progressDialog?.setOnDismissListener { cancelCallOnDismiss(heavyProcessing, call, it) }
    }
}

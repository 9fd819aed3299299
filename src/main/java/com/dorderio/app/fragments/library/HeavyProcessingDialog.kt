/*
 * Shows a progress dialog for long work and sets the shared flag to busy. Dismissing the dialog
 * clears the flag and cancels the given network call, or the generic processing when there is no
 * call.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.DialogHelper
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

internal class HeavyProcessingDialog(
    private val heavyProcessing: Ref.BooleanRef,
    private val videos: BrandKitVideos
) : Function1<Call?, Unit> {
    override fun invoke(c: Call?) {
        heavyProcessing.element = true
        videos.showProgress(R.string.this_may_take_a_while, if (c != null) R.string.downloading_file else R.string.processing)
        videos.progressDialog?.setOnDismissListener {
            heavyProcessing.element = false

            if (c != null) c.cancel() else DialogHelper.cancelProcessing()
        }
    }
}

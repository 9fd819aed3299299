package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

/**
 * Marks the work as heavy and shows a download progress dialog; dismissing it cancels the [Call].
 */
internal class ShowDownloadProgress(
    private val heavyProcessing: Ref.BooleanRef,
    private val fragment: ScreenFragment
) : (FragmentActivity, Call) -> Unit {

    override fun invoke(p1: FragmentActivity, p2: Call) {
        // The flag is set even if no dialog ends up shown.
        heavyProcessing.element = true

        fragment.toolbarActivity?.showProgressDialogWithTitle(R.string.downloading_file, R.string.this_may_take_a_while)

        fragment.toolbarActivity?.progressDialog?.run {
            // Fires on any dismissal, not only by the user, so closing the dialog always cancels
            // p2.
            setOnDismissListener { p2.cancel() }
        }
    }
}

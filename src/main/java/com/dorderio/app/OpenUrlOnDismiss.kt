/*
 * Handles the open-elsewhere click. It clears the shared finish-on-dismiss flag, then opens the
 * URL through the activity, which is finished when openUri calls back.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.core.util.openUri
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class OpenUrlOnDismiss(
    private val finishOnDismiss: Ref.BooleanRef,
    private val activity: RedirectActivity,
    private val url: String
) {
    fun openUrlOnDismiss(dialog: DialogInterface) {
        finishOnDismiss.element = false
        activity.openUri(
            url,
            R.string.could_not_load_url,
            null,
            activity.packageName,
            callback = FinishActivityAction(activity)::finishActivity
        )
    }
}

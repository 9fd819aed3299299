/*
 * Callback that, only while the owning activity is alive, shows a non-cancelable updating dialog,
 * sets its progress and attaches the dismiss listener.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.setProgressValue
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException

// Shows the "updating" progress dialog with the current upload progress
private class EditProfileActivityProgressUpdate(val owner: EditProfileActivity, val progress: Float, val onDismiss : DialogInterface.OnDismissListener) : Function0<Unit> {
    override fun invoke() {
        if (owner.isAlive()) {
            // Cancellation is rethrown so it still propagates; any other failure goes to
            // ErrorReporter.w instead of reaching the caller.
            try {
                val activity: ToolbarActivity = owner
                kotlin.run {
                    activity.showProgress(R.string.updating, cancelable = false)
                    // Scales by 100 and truncates, so 0.427 gives 42.
                    activity.dialog?.setProgressValue((progress * 100f).toInt())
                    activity.dialog?.setOnDismissListener(onDismiss)
                }
            } catch (e: Throwable) { if (e is CancellationException) throw e else ErrorReporter.w(6, e) }
        }
    }
}

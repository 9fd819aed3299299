/*
 * Shows a single alert asking the user to update and ties the activity's lifetime to that dialog.
 * Choosing update opens the store page and finishes directly. Any other dismissal finishes through
 * the dismiss listener, and the flag keeps that listener from finishing a second time after the
 * update path.
 */
package com.dorderio.app

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.utilities.openStorePage
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.showAlert
import com.dorderio.pdf.R

@StabilityInferred(parameters = 1)
class PleaseUpdateActivity : ContainerActivity() {
    override fun toolbarMode() = ToolbarMode.NO_TOOLBAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays true unless update is chosen; that path finishes once the store page
        // is opened.
        var finishOnDismiss = true

        createDialogWithResourceMessage(R.string.this_feature_requires_a_newer_version_of_the_app_please_update_before_continuing) {
            positiveButton(R.string.update_now) {
                finishOnDismiss = false
                openStorePage()
                finish()
            }
            // This button has no action of its own; the dialog's dismissal then finishes the
            // activity through the listener below.
            negativeButton(R.string.update_later) {}
        }.showAlert()?.apply {
            // Taps outside the dialog do not close it, so a stray touch cannot end the activity.
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                if (finishOnDismiss)
                    finish()
            }
        }
    }
}

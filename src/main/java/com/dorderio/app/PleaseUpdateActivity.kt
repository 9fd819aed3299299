package com.dorderio.app

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.utilities.openAppUpdate
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.showAlert
import com.dorderio.pdf.R

@StabilityInferred(parameters = 1)
class PleaseUpdateActivity : ContainerActivity() {
    override val toolbarMode: ToolbarMode
        get() = ToolbarMode.NO_TOOLBAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays true unless update is chosen; that path finishes through openAppUpdate's callback
        // instead.
        var finishOnDismiss = true

        showAlert(
            createDialogWithResourceMessage(R.string.this_feature_requires_a_newer_version_of_the_app_please_update_before_continuing) {
                positiveButton(R.string.update_now) {
                    finishOnDismiss = false
                    openAppUpdate { finish() }
                }
                negativeButton(R.string.update_later) {}
            }
        )?.apply {
            // Outside taps can't dismiss, but any other dismissal, including "later", finishes the
            // activity.
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                if (finishOnDismiss)
                    finish()
            }
        }
    }
}

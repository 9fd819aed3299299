/*
 * Runs the SSO log-in dialog's action: it sends one request to the given endpoint scoped to the
 * dialog's lifecycle and hides the progress view once the response arrives. A 200 response with
 * data saves the workspace, dismisses the dialog and opens the SSO log-in screen in the container
 * activity. Any other response records the sign-in attempt and hides the activity's progress.
 */
package com.dorderio.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.hideProgress
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getStringRes
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.updateVisibility
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.HttpUrl

internal class SsoLogInDialogAction(
    private val dialog: AlertDialog,
    private val endpoint: String,
    private val env: String,
    private val progress: View,
    private val workspaceUrlStripped: Ref.ObjectRef<String>,
    private val activity: LandingActivity,
) : () -> Unit {
    /**
     * The workspace is read from the shared Ref only when the response arrives, so it saves
     * whatever value the Ref holds at that moment.
     */
    override fun invoke() {
        FirestarterK<HttpUrl>(
            dialog.lifecycleScope,
            endpoint,
            env = env,
            doNotAppendCredentials = false,
            grabRedirectUrl = true,
        ) { response ->
            progress.updateVisibility(View.GONE)

            // A 200 status with null data still takes the failure branch.
            if (response.code == 200 && response.data != null) {
                getDefaultPreferences().putNullableString("prefsKeySsoWorkspace", workspaceUrlStripped.element)
                dialog.dismissSafely()
                activity.startActivity(
                    Screen.SSO_LOG_IN.asIntent
                        .setClass(activity, ContainerActivity::class.java)
                        .putExtra("text", getStringRes(R.string.log_in_via_sso))
                        .putExtra("item", bundleOf("text" to response.data.toString()))
                )
            } else {
                activity.trackSignInStart("sso", false)
                activity.hideProgress()
            }
        }
    }
}

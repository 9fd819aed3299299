/*
 * Sets an OK result that carries the customization workspace. When a previously locked user now
 * has a company subscription, it turns company access back on. It then starts
 * BusinessOnboardingProgressActivity for a result, passing the company id and the workspace.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import com.dorderio.app.utilities.hasCompanySubscription
import com.dorderio.app.utilities.updateCompanyAccess
import com.dorderio.core.util.newIntentForClass

fun TemplateAutomationActivity.showBusinessOnboardingProgress(wasLocked: Boolean) {
    setResult(Activity.RESULT_OK, Intent().putExtra("argOnboardingWorkspaceForCustomization", workspaceForCustomization))

    if (wasLocked && hasCompanySubscription())
        updateCompanyAccess(true)

    // Request code 9201 identifies this launch when its result comes back to the activity.
    startActivityForResult(
        newIntentForClass(
            this,
            BusinessOnboardingProgressActivity::class.java,
            "argCompanyId" to companyId,
            "argOnboardingWorkspaceForCustomization" to workspaceForCustomization
        ),
        9201
    )
}

/*
 * Retries a failed submission from a dialog by showing progress and asking the host activity to
 * check connectivity. The outcome goes to SubmitFailExternalCallback with the same reason, params
 * and placeholders.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.view.ViewGroup
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.checkInternetThen
import com.dorderio.core.base.findActivity
import org.json.JSONObject

internal class SubmitFailRetryListener(
    private val activity: TemplateAutomationActivity,
    private val reason: String,
    private val joParams: JSONObject?,
    private val placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) : Function1<DialogInterface, Unit> {
    override fun invoke(d: DialogInterface) {
        // Progress is shown before the check. Each failure path further down hides it again.
        activity.setProgressVisibility(ViewGroup.VISIBLE)
        activity.findActivity()?.checkInternetThen(SubmitFailExternalCallback(activity, reason, joParams, placeholdersWithDeferredLicensing))
    }
}

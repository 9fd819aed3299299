/*
 * Ends a retry after the connectivity check. On failure it hides progress and offers support with
 * the original reason and a connection message. On success it submits again if the activity allows
 * it.
 */
package com.dorderio.app.activity

import android.view.ViewGroup
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.getStringRes
import com.dorderio.core.base.findActivity
import com.dorderio.app.utilities.offerSupport
import com.dorderio.pdf.R
import org.json.JSONObject

internal class SubmitFailSuccessInternalCallback(
    private val activity: TemplateAutomationActivity,
    private val reason: String,
    private val joParams: JSONObject?,
    private val placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) : Function1<Boolean, Unit> {
    override fun invoke(successInternal: Boolean) {
        // This flag is set before any branch runs, so it stays true even when the check fails or
        // submitting is not allowed.
        activity.isSubmitting = true
        if (!successInternal) {
            activity.setProgressVisibility(ViewGroup.GONE)
            activity.findActivity()?.offerSupport(reason, getStringRes(R.string.please_check_your_connection))
        } else if (activity.canSubmit && joParams != null) {
            activity.submitWithParams(joParams, placeholdersWithDeferredLicensing)
        } else {
            if (activity.canSubmit)
                activity.submitAutomation()
            else
                activity.setProgressVisibility(ViewGroup.GONE)
        }
    }
}

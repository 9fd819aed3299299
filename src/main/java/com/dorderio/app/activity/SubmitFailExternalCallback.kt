package com.dorderio.app.activity

import android.view.ViewGroup
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.runWhenActive
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

internal class SubmitFailExternalCallback(
    private val activity: TemplateAutomationActivity,
    private val reason: String,
    private val joParams: JSONObject?,
    private val placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) : Function1<Boolean, Unit> {
    override fun invoke(successExternal: Boolean) {
        // Success waits until the activity is active, and that result goes to the internal callback
        // with the same reason and params; failure hides progress and toasts.
        if (successExternal)
            activity.findActivity()?.runWhenActive(SubmitFailSuccessInternalCallback(activity, reason, joParams, placeholdersWithDeferredLicensing))
        else {
            activity.setProgressVisibility(ViewGroup.GONE)
            activity.toast(R.string.please_check_your_connection)
        }
    }
}

/*
 * Submits the chosen workspace by logging a company_industry analytics event with the workspace
 * and reason, then opening TemplateAutomationActivity for a result with those values, resolved
 * text and the selected industry's label.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.stringOrNull
import com.dorderio.core.util.resolveText
import com.dorderio.core.util.startActivityForResult

internal class IndustrySubmitAction(
    private val selectedWorkspace: String,
    private val reason: String,
    private val industry: BusinessOnboardingSetupIndustry
) : (() -> Unit) {
    override fun invoke() {
        Analytics.track("company_industry", mapOf("value" to selectedWorkspace, "reason" to reason))

        industry.setProgressVisibility(8)

        industry.startActivityForResult<TemplateAutomationActivity>(
            9201,
            "argOnboardingWorkspaceForCustomization" to selectedWorkspace,
            "argReason" to reason,
            "text" to resolveText(selectedWorkspace.replace('-', '_')),
            "argSelectedIndustry" to industry.selectedIndustry.value?.nameResId?.let { stringOrNull(it)
            }
        )
    }
}

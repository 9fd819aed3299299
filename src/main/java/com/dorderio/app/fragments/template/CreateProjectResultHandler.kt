/*
 * Suspending callback that reacts to a boolean outcome in the project-from-template flow. It
 * always hides the fragment's loading indicator first. It then shows a generic error, a support
 * dialog or a subscription prompt, depending on that outcome and on isSubscribedOrCompanyFlow.
 */
package com.dorderio.app.fragments.template

import android.view.View
import com.dorderio.app.model.Item
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.toLogString
import com.dorderio.app.utilities.isSubscribedOrCompanyFlow
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.showPickPremiumDialog
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

class CreateProjectResultHandler(
    private val actions: TemplateActions,
    private val result: ApiResponse<JSONObject>,
    private val item: Item
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(success: Boolean) {
        actions.fragment.setLoadingVisibility(View.GONE)

        // A false argument ends with the generic error alone, and nothing is reported.
        if (!success)
            actions.fragment.showError()
        else if (isSubscribedOrCompanyFlow) {
            // A true outcome while subscribed is reported with the response code, the logged
            // response data and the template item as JSON.
            ErrorReporter.report(Exception("Create project ${result.code} ${result.data.toLogString()} while subscribed for template ${item.toJsonString()}"))

            actions.fragment.activity?.showSupportDialog(
                "create_project_${result.code}_despite_subscription",
                message = R.string.failed_to_create_project_from_template_please_contact_s
            )
        } else {
            // Without a subscription, a toast gives the reason and the premium picker follows.
            actions.fragment.toast(R.string.you_have_no_active_subscriptions)
            actions.fragment.activity?.showPickPremiumDialog("Pick premium template")
        }
    }
}

/*
 * Callback that receives the user's credit count in the project-creation flow and picks a
 * response. It hides the loading indicator first. A null count shows a generic error. A count
 * below usingCredit reports the response and toasts a failure. Otherwise the template is hidden
 * and the list refreshed, except for the default or fallback template, which is reported and gets
 * a support dialog.
 */
package com.dorderio.app.fragments.template

import android.view.View
import com.dorderio.app.model.Item
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.toLogString
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.core.base.string
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

class CreditCheckHandler(
    private val actions: TemplateActions,
    private val usingCredit: Int,
    private val result: ApiResponse<JSONObject>,
    private val templateId: Long?,
    private val item: Item
) : (Int?) -> Unit {
    override fun invoke(credit: Int?) {
        actions.fragment.setLoadingVisibility(View.GONE)

        if (credit == null)
            actions.fragment.showError()
        else if (credit < usingCredit) {
            ErrorReporter.report(Exception("Create project ${result.code} ${result.data.toLogString()}, not enough credits"))

            actions.fragment.toast(string(R.string.terrible_failure) + "\n" + string(R.string.please_try_again_soon))
        } else {
            // Templates other than the default and fallback ones get hidden and the list reloaded
            if (templateId != actions.defaultTemplateId() && templateId != actions.fallbackTemplateId()) {
                actions.hideTemplate(templateId)
                actions.onRefresh()
            } else {
                // Enough credits on the default or fallback template still leads to a report that
                // includes the credit count, then a support dialog keyed by the response code.
                ErrorReporter.report(Exception("Create project ${result.code} ${result.data.toLogString()} with $credit credits for template ${item.toJsonString()}"))

                actions.fragment.activity?.showSupportDialog(
                    "create_project_${result.code}_despite_enough_credits",
                    message = R.string.failed_to_create_project_from_template_please_contact_s
                )
            }
        }
    }
}

/*
 * Splits a create-project reply into success and failure paths. A failure is either a 402 for a
 * known template, which goes to the subscription, credit or free-template handling, or any other
 * error, which is logged and then shown as a support dialog or a retry prompt. A success spends
 * any credits used, unlocks the template and caches both the raw JSON and the parsed project. The
 * caller's action then runs only while the fragment and its activity are still usable. On success
 * the progress indicator is always hidden, but some failure paths return early and leave it as it
 * is.
 */
package com.dorderio.app.fragments.template

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheJson
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.toLogString
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.handlePaymentRequired
import com.dorderio.app.utilities.recheckSubscription
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.getInt
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putInt
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.alertCustomResource
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.logException
import com.dorderio.core.util.reportException
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toolbarActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.isActive
import org.json.JSONObject
import java.net.HttpURLConnection
import kotlin.math.max

/**
 * Handles the response to creating a project from a template: on success the new project is cached and passed to
 * [action], otherwise the error is reported and, for connection problems, a retry may be offered.
 */
suspend fun TemplateActions.handleCreateProjectResponse(
    response: ApiResponse<out JSONObject>,
    premium: Boolean,
    usingCredit: Int,
    templateId: Long?,
    position: Int,
    item: Item,
    folderId: Long,
    action: (Project?, newId: String, folderId: Long) -> Unit,
    wasSubscribed: Boolean,
    joParams: JSONObject,
    formatId: Long
) {
    // A 201 with no body is still handled as a failure, so the success branch can rely on data
    // being present.
    if (response.code != HttpURLConnection.HTTP_CREATED || response.data == null) {
        // Once the fragment's scope is no longer active, no dialog or UI change is attempted, and
        // the progress view is left as it is.
        if (!fragment.lifecycleScope.isActive) return

        // Only a 402 with a template id is handled as a payment problem; a 402 without one falls
        // through to the generic error branch.
        if (templateId != null && response.code == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
            when {
                // Order matters: a subscribed premium attempt rechecks the subscription first,
                // other premium attempts check credits, and non-premium ones reach the else
                // branch.
                wasSubscribed && premium -> {
                    fragment.activity?.recheckSubscription {
                        onSubscriptionRequired(response, item)
                    }
                }
                premium ->
                    fragment.activity?.handlePaymentRequired {
                        onCreditsChecked(usingCredit, response, templateId, item)
                    }
                else -> {
                    // A 402 for either free template is reported together with the item JSON and
                    // sends the user to support instead of a payment prompt.
                    if (templateId == freeTemplateId || templateId == otherFreeTemplateId) {
                        fragment.setProgressVisibility(View.GONE)
                        val e = Exception("Create project ${response.code} ${response.data.toLogString()} for free template ${item.toJsonString()}")
                        reportException(e)
                        fragment.activity?.showSupportDialog("create_project_${response.code}_for_free_template", message = R.string.failed_to_create_project_from_template_please_contact_s)
                    } else {
                        fragment.setProgressVisibility(View.GONE)
                        val e = Exception("Create project ${response.code} ${response.data.toLogString()}")
                        reportException(e)
                        onPaymentRequired(templateId)
                        onRefresh()
                    }
                }
            }
        } else {
            // If the user has to go online first, this function does nothing more.
            if (fragment.activity?.userNeedsToGoOnline() == true)
                return

            // Network errors are logged at level 5 and all other errors at level 6.
            val isDeviceSpecific = response.isNetworkError
            val s = "create_project_${response.code}"
            logException(if (isDeviceSpecific) 5 else 6, Exception("Could not create project with template $joParams: ${response.code} - ${response.data.toLogString()}"))

            // A non-network error gets a support dialog; a network error gets either a
            // connection-message support dialog or a retry dialog, depending on
            // skipRetryOnConnectionError.
            if (!isDeviceSpecific) {
                fragment.setProgressVisibility(View.GONE)
                fragment.activity?.showSupportDialog(s, message = R.string.failed_to_create_project_from_template_please_contact_s)
            } else if (skipRetryOnConnectionError) {
                fragment.setProgressVisibility(View.GONE)
                fragment.activity?.showSupportDialog(s, stringOf(R.string.please_check_your_connection))
            } else {
                // The retry dialog is configured with the same arguments, so a retry can repeat
                // the same create request.
                fragment.alertCustomResource(R.string.please_check_your_internet_connection_and_try_again) {
                    setupRetryDialog(s, position, item, templateId, formatId, premium, usingCredit, joParams, action)
                }.showDialog()
            }
        }
    } else {
        // Credits are spent only on a premium create that used credits for a known template.
        if (premium && usingCredit > 0 && templateId != null) {
            Cache.unlockedTemplateIds += templateId
            // A position of -1 means there is no list row to refresh.
            if (position > -1)
                notifyItemChanged(position)
            // The stored credit count is clamped at zero, so a stored 1 with usingCredit 3 becomes
            // 0 rather than -2.
            prefs().putInt("prefsKeyCredit", max(0, prefs().getInt("prefsKeyCredit") - usingCredit))
            Event("cmdNotifyCreditChanged").send()
        }

        // data is non-null here because the first condition sent null to the failure branch.
        val jo = response.data!!
        val newId = jo.getString("encoded_id")
        // If parsing fails, nothing is cached, but action still receives a null project together
        // with the new id.
        val project = Project.fromJson(jo.toString())?.apply {
            setPreviousSizingMode = true
        }

        if (project != null) {
            // The cache key is the API base URL plus the design path, so company c1 and id abc
            // give base + brand/companies/c1/designs/abc.
            cacheJson("${AppEnvironment.apiBaseUrl()}${"brand/companies/%1\$s/designs/%2\$s".format(getActiveCompanyIdBase(), newId)}", jo)
            cacheProject(project, folderId, notify = true)
        }

        with(fragment) {
            // action runs only while the fragment is alive and its toolbar activity is running;
            // the progress view is hidden in either case.
            if (isAlive() && toolbarActivity()?.isRunning() == true)
                action(project, newId, folderId)
        }
        fragment.setProgressVisibility(View.GONE)
    }
}

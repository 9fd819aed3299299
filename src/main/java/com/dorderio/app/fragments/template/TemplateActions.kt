package com.dorderio.app.fragments.template

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Item
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.AlertBuilder
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.app.network.MethodType
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

/**
 * What a template list does with a picked template: creates a design from it
 * (POST brand/companies/{id}/designs), handles the answer (handleCreateProjectResponse) and opens
 * the editor on the new design (openEditorForProject).
 */
class TemplateActions(val fragment: Templates) {
    val items get() = fragment.items

    /** Whether the list shows the pages of one restricted template; this list shows templates. */
    val isShowingPages = false

    val flow: PickTemplateFlow
        get() = fragment.arguments?.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow ?: PickTemplateFlow.CREATE

    val dataKey: String get() = "templates_${fragment.layoutFormat?.id}"

    val isCompanyFlow get() = com.dorderio.app.utilities.isCompanyFlow

    /** No template of this build's data is free by configuration, or a default or fallback. */
    val freeTemplateId: Long? = null
    val otherFreeTemplateId: Long? = null
    fun defaultTemplateId(): Long? = null
    fun fallbackTemplateId(): Long? = null

    /** A design that could not be made for want of a connection is offered a retry. */
    val skipRetryOnConnectionError = false

    fun setLoading(loading: Boolean) = fragment.setLoadingVisibility(if (loading) View.VISIBLE else View.GONE)

    fun notifyItemChanged(position: Int) = fragment.notifyItemChanged(position)

    fun onRefresh() = fragment.refresh()

    /** Leaves the template out of the list from now on. */
    fun hideTemplate(templateId: Long?) {
        templateId?.let { fragment.hiddenTemplateIds += it }
    }

    fun onPaymentRequired(templateId: Long) = hideTemplate(templateId)

    fun onSubscriptionRequired(response: ApiResponse<JSONObject>, item: Item) = CreateProjectResultHandler(this, response, item)

    fun onCreditsChecked(usingCredit: Int, response: ApiResponse<JSONObject>, templateId: Long?, item: Item) =
        CreditCheckHandler(this, usingCredit, response, templateId, item)

    /**
     * The editor's change of template (EDITOR_CHANGE_TEMPLATE): page "index" of the design "argProject" takes the
     * template's page of that index (its last page past the end), then the editor is brought back on the design.
     */
    fun changeTemplate(itemView: View, position: Int, item: DesignTemplate) {
        val args = fragment.arguments ?: return
        val projectId = args.getString("argProject") ?: return
        val index = args.getInt("index")
        setLoading(true)
        fragment.lifecycleScope.launch {
            val template = Dorderio.repository.execute<JSONObject>("brand/companies/%s/templates/%d".format(getActiveCompanyIdBase(), item.id))
            val pages = Dorderio.repository.execute<JSONArray>("business/projects/$projectId/pages")
            val templatePages = template.data?.optJSONArray("pages")
            val page = pages.data?.optJSONObject(index)
            val replaced = page != null && templatePages != null && templatePages.length() > 0 && Dorderio.repository.execute<Any>(
                "business/projects/$projectId/pages/${page.getLong("id")}",
                JSONObject(templatePages.getJSONObject(minOf(index, templatePages.length() - 1)).toString()).apply { remove("id") }.toRequestBody(),
                method = MethodType.PATCH
            ).success
            setLoading(false)
            if (replaced) openEditorForProject(null, itemView, position, item, false, index + 1, null, fragment.layoutFormat, null, false, projectId, 0L, "", Ref.ObjectRef(), false)
            else fragment.toast(R.string.something_went_wrong)
        }
    }

    fun getPreviewUri(itemView: View, position: Int, item: Item): Uri? =
        (item as? DesignTemplate)?.getPreviewUrl(fragment.layoutFormat, null)?.let(Uri::parse)

    fun baseIntentParams(item: Item, startAtPage: Int, formatArg: String?, pickerArgs: String?): Map<String, Any?> = mapOf(
        "argTemplateId" to (item as? DesignTemplate)?.id,
        "argStartAtPage" to startAtPage,
        "argLayoutFormat" to formatArg,
        "argTemplate" to pickerArgs
    )

    fun toIntentExtras(params: Map<String, Any?>): List<Pair<String, Any?>> = params.filterValues { it != null }.toList()

    fun AlertBuilder<out AlertDialog>.setupRetryDialog(
        reason: String, position: Int, item: Item, templateId: Long?, formatId: Long, premium: Boolean, usingCredit: Int,
        joParams: JSONObject, action: (Project?, String, Long) -> Unit
    ) = RetryDialogSetup(this@TemplateActions, reason, position, item, templateId, formatId, premium, usingCredit, joParams, action)(this)

    /** Posts [joParams] as a new design in the active workspace and hands the answer to handleCreateProjectResponse. */
    fun createProjectFromTemplateImpl(
        position: Int, item: Item, templateId: Long?, formatId: Long, premium: Boolean, usingCredit: Int,
        joParams: JSONObject, action: (Project?, String, Long) -> Unit
    ) {
        val wasSubscribed = hasSubscription()
        val folderId = joParams.optLong("folder")
        fragment.setProgressVisibility(View.VISIBLE)
        fragment.lifecycleScope.launch {
            val response = Dorderio.repository.execute<JSONObject>("brand/companies/%s/designs".format(getActiveCompanyIdBase()), joParams.toRequestBody())
            handleCreateProjectResponse(response, premium, usingCredit, templateId, position, item, folderId, action, wasSubscribed, joParams, formatId)
        }
    }
}

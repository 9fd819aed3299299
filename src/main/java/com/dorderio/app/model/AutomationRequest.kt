package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A template automation the user started and that has not finished yet, kept (as JSON) until its
 * completion message arrives.
 */
class AutomationRequest(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: AutomationType,
    @SerializedName("company_id") var companyId: Long? = null,
    @SerializedName("active_company_id") var activeCompanyId: Long? = null,
    @SerializedName("folder_id") var folderId: Long? = null,
    @SerializedName("design_id") var designId: String? = null,
    @SerializedName("user_id") var userId: Long? = null,
    @SerializedName("workspace_id") var workspaceId: Long? = null,
    @SerializedName("owner_id") var ownerId: Long? = null,
    /** The automation this one was started under (null for a top-level one). */
    @SerializedName("parent_id") var parentId: String? = null
) {
    /** The id the automation's socket frames name it by. */
    val automationId get() = id

    companion object {
        /** The automation id of a frame's job ("webrand_campaign_<id>" or the bare id). */
        fun getAutomationId(job: String?) = job?.substringAfterLast('_').orEmpty()

        /** A pending request for the automation a "create" frame announces. */
        fun toAutomationRequest(result: ResultModel) = result.message.let { m ->
            AutomationRequest(
                getAutomationId(result.job),
                when {
                    m?.designId != null -> AutomationType.TEMPLATE
                    m?.folderId != null -> AutomationType.COLLECTION
                    else -> AutomationType.WORKSPACE
                },
                m?.companyId, folderId = m?.folderId, designId = m?.designId
            )
        }
    }
}

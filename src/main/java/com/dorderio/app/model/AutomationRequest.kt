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
)

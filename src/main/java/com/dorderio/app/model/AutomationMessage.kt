package com.dorderio.app.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A template automation's push message (progress or completion of filling a template, a
 * collection or a workspace), read by Gson from the push data.
 */
class AutomationMessage {
    /** The event's id (Event cmdNotifyFormatsChanged carries it). */
    @SerializedName("id")
    val id: Int = 0

    @SerializedName("status")
    val status: String? = null

    @SerializedName("type")
    val type: String? = null

    @SerializedName("request_id")
    val requestId: String? = null

    @SerializedName("company_id")
    val companyId: Long? = null

    @SerializedName("linked_company_id")
    val linkedCompanyId: Long? = null

    @SerializedName("folder_id")
    val folderId: Long? = null

    @SerializedName("format_id")
    val formatId: Long? = null

    @SerializedName("notification_id")
    val notificationId: Int? = null

    @SerializedName("progress")
    val progress: Int? = null

    @SerializedName("total")
    val total: Int? = null

    @SerializedName("design_id")
    val designId: String? = null

    @SerializedName("signature")
    val signature: String? = null

    @SerializedName("data")
    val data: JsonElement? = null

    @SerializedName("workspace_id")
    var workspaceId: Long? = null

    @SerializedName("user_id")
    var userId: Long? = null

    @SerializedName("owner_id")
    var ownerId: Long? = null
}

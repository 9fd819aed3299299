package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * An entry of the in-app notifications list (app/notification/): who did what (action) to which
 * project or file (type), read by Gson.
 */
class InAppNotification {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("action")
    var action: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("profile_picture")
    var profilePicture: String? = null

    @SerializedName("target_user_id")
    var targetUserId: String? = null

    @SerializedName("target_user_name")
    var targetUserName: String = ""

    @SerializedName("project_id")
    var projectId: String? = null

    @SerializedName("project_name")
    var projectName: String = ""

    @SerializedName("project_link")
    var projectLink: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("own_company")
    var isOwnCompany: Boolean = false

    @SerializedName("requires_action")
    var requiresAction: Boolean = false

    @SerializedName("authkey")
    var authKey: String? = null

    @SerializedName("viewed")
    var viewed: Boolean = false

    /** Not seen in the list yet. */
    val isNew: Boolean get() = !viewed

    /** An invitation or request the user answers from the list. */
    val isAction: Boolean get() = requiresAction

    /** The project invitation (inkive) a request answers, if it is one. */
    @SerializedName("inkive_id")
    private var inkive: String? = null

    fun inkiveId(): String? = inkive

    /** A request answered at friends/authorisea: one that needs a reply and is no project invitation. */
    fun isFriendRequest() = requiresAction && inkive == null

    fun requestId(): String? = id

    /** The kind of what the notification is about ("USER" for a person). */
    fun targetType(): String? = type

    /** The profile the request came from. */
    fun profileId(): String? = targetUserId ?: userId
}

package com.dorderio.app.model

import org.json.JSONObject

/**
 * A user's membership of a workspace (brand/companies/{id}/memberships), as the workspace's user
 * list reads it from the backend's JSON (kept as jsonObject, to be sent back on update).
 */
class Membership(
    private val id_: Long,
    private val workspaceId_: Long,
    private val userId_: Long? = null,
    val user_: String? = null,
    val name_: String? = null,
    val rawPicture: String? = null,
    val status_: Int = 0,
    val inviteLink_: String? = null,
    private val json_: JSONObject = JSONObject()
) {
    val id: Long get() = id_

    val jsonObject: JSONObject? get() = json_

    /** Id of the permission set the member has in the workspace. */
    val permissionId: Long? get() = json_.optJSONObject("permissions")?.optLong("id")?.takeIf { it != 0L }

    /** A guest only sees what is shared with them. */
    val isGuest: Boolean get() = json_.optBoolean("is_guest")

    /** The workspace the membership is for, when the JSON holds it. */
    val company: Company? get() = json_.optJSONObject("company")?.let { Company(it) }

    fun id(): Long = id_

    fun workspaceId(): Long = workspaceId_

    fun userId(): Long? = userId_

    /** Admins reach every workspace linked to theirs. */
    fun hasGlobalAccess(): Boolean = json_.optBoolean("is_admin")
}

package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A team's permission on a project, as the backend returns it when it is granted. */
class TeamData {
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("membership")
    var membershipId: Long? = null

    @SerializedName("permission")
    var permission: String? = null

    override fun equals(other: Any?): Boolean = other is TeamData && other.id == id

    override fun hashCode(): Int = id.hashCode()
}

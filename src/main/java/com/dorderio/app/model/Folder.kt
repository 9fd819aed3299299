package com.dorderio.app.model

import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName

/** A folder of projects (brand/companies/{id}/designs-folders), nested under its parent folder. */
class Folder {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("name")
    var name: String = ""

    @SerializedName(value = "folder", alternate = ["parent_id"])
    var parentId: Long? = null

    /** Percentage of a running template automation filling this folder, if any. */
    @SerializedName("automation_progress")
    var automationProgress: Int? = null

    fun toJsonString(): String = gson.toJson(this)

    override fun equals(other: Any?): Boolean = other is Folder && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        /** The folder open among the projects (0: the top level), where a new design is put. */
        var openedFolderId: Long = 0L

        fun currentFolderId(): Long = openedFolderId
    }
}

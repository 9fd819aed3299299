package com.dorderio.app.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * A design or PDF project as the backend serves it (brand/companies/{id}/designs/{did}) and as it
 * is cached on the device. Fields keep the backend's JSON names, so toJson() writes back what was
 * read.
 */
class Project {
    @SerializedName(value = "encoded_id", alternate = ["project_id"])
    var id: String = ""

    @SerializedName("id")
    var numericId: Long = 0L

    @SerializedName("title")
    var title: String = ""

    @SerializedName("folder_id")
    var folderId: Long = 0L

    @SerializedName("format_key")
    var formatKey: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("is_pdf")
    var isPdf: Boolean = false

    @SerializedName("pdf_url")
    var pdfUrl: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("file_path")
    var filePath: String? = null

    @SerializedName("is_imported")
    var isImported: Boolean = false

    @SerializedName("is_raw_pdf")
    var isRawPdf: Boolean = false

    @SerializedName("supports_formats")
    var supportsFormats: Boolean = true

    @SerializedName("requires_credit")
    var requiresCredit: Boolean = false

    @SerializedName("team_permissions")
    var teamPermissions: List<String>? = null

    @SerializedName("last_mod")
    var modified: Long = 0L

    /** The encoded id, under the names the callers use for it. */
    val projectId: String get() = id
    val encodedId: String get() = id

    /** A project that has no backend id yet lives on this device only. */
    val isLocal: Boolean get() = id.isEmpty() || filePath != null && id == filePath

    val isLocalFile: Boolean get() = filePath?.let { File(it).exists() } == true

    fun toJson(): String = Gson().toJson(this)

    fun toJsonString(): String = toJson()

    override fun equals(other: Any?): Boolean = other is Project && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "Project(id = $id, title = $title)"

    companion object {
        fun fromJson(json: String): Project? = Gson().fromJson(json, Project::class.java)
    }
}

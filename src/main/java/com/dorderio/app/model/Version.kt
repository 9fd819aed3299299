package com.dorderio.app.model

import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import org.threeten.bp.Instant

/**
 * An earlier version of a design page (business/projects/{id}/pages/{id}/versions): its id, the
 * file name of its thumbnail and when it was saved.
 */
class Version {
    @SerializedName("id")
    var versionId: Long = 0L

    @SerializedName("file_name")
    var fileName: String = ""

    @SerializedName("created_at")
    var createdAt: String? = null

    /** How long ago the version was saved, e.g. "5 minutes ago"; empty without a date. */
    val age: String
        get() = createdAt?.let {
            DateUtils.getRelativeTimeSpanString(Instant.parse(it).toEpochMilli(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        }.orEmpty()
}

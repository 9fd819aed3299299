package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A format as a list item of the format set-up: its id and the ids of the formats it stands for too. */
class FormatItem(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("related_ids")
    val relatedIds: List<String>? = null
)

package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A video element's options: the video's source URL and its thumbnail's. */
class EditorElementVideo(
    @SerializedName("source") val source: String,
    @SerializedName("thumb_src") val thumb: String
)

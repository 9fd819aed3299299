package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A named group of standard sizes (a paper series, a social network). */
class SizeCategory(
    @SerializedName("name") val name: String,
    @SerializedName("sizes") val sizes: List<StandardSize>
)

/** A standard size: its key, its name, and its width and height in [unit]. */
class StandardSize(
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String,
    @SerializedName("unit") val unit: String,
    @SerializedName("size") val dimensions: Size,
    /** Offered as a starting point for a custom size. */
    @SerializedName("custom") val isCustom: Boolean = false
)

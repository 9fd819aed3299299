package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A format offered in the format set-up (FormatSetupPage): the format [formatGroupedUnderId] stands for itself and
 * the [groupedFormatIds]; [allowed] tells whether it starts enabled, and [weight] how large its circle is drawn.
 */
class FormatConfiguration(
    @SerializedName("format_id") val formatGroupedUnderId: String = "",
    @SerializedName("grouped_format_ids") val groupedFormatIds: List<String>? = null,
    @SerializedName("allowed") val allowed: Boolean = true,
    @SerializedName("weight") val weight: Int = 1
)

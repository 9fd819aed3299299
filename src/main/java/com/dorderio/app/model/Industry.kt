package com.dorderio.app.model

import com.dorderio.core.base.getResourceId
import com.google.gson.annotations.SerializedName

/** An industry the server lists (config/industries.json); a workspace may live on its sub-domain. */
class Industry(
    @SerializedName("name") val name: String? = null,
    @SerializedName("custom_name") val customName: String? = null,
    @SerializedName("sub_domain") val subDomain: String? = null
) {
    /** The app's string for the industry: the string resource [name] names, if there is one. */
    val nameResId: Int? get() = name?.let { getResourceId(it, "string") }?.takeIf { it != 0 }
}

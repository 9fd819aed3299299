package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** An industry the server lists (config/industries.json); a workspace may live on its sub-domain. */
class Industry(
    @SerializedName("name") val name: String? = null,
    @SerializedName("custom_name") val customName: String? = null,
    @SerializedName("sub_domain") val subDomain: String? = null
)

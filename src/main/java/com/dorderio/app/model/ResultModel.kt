package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A frame of the socket's channel format: the automation [job] it is about and its status [message]. */
class ResultModel(
    @SerializedName("channel") val channel: String? = null,
    @SerializedName("job") val job: String? = null,
    @SerializedName("message") val message: AutomationMessage? = null
)

package com.dorderio.app.model

import com.dorderio.app.utilities.App

/** A social account a post is scheduled to: its network [app], [id], [name], picture and access token. */
data class SchedulePost(
    val app: App,
    val id: String,
    val name: String,
    val picture: String? = null,
    val accessToken: String? = null
)

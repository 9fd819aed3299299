package com.dorderio.app.model

import com.dorderio.app.utilities.App

/** A social account a post is scheduled to: its network [app], [id], [name], picture and access token. */
data class SchedulePost(
    val app: App,
    val id: String,
    val name: String,
    val picture: String? = null,
    val accessToken: String? = null,
    /** A company page of the network rather than a person's profile. */
    val isPage: Boolean = false,
    /** The id of the sign-in session the account's token belongs to (X), renewed before posting. */
    val sessionId: String? = null
) {
    /** The network the account is signed in to. */
    fun platform(): App = app

    val imageUrl: String? get() = picture

    /** The row's second line: the account's network. */
    val description: String get() = app.title

    /** "NETWORK id", as ScheduledPostParser matches a post's network and account against the known targets. */
    override fun toString() = "$app $id"
}

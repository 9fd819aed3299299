package com.dorderio.app.model

/** A post scheduled to social networks. */
class PostItem {
    /** Where a post goes within a target account, e.g. a board: its [id], [name] and the target's id. */
    data class PostStatus(val id: String, val name: String, val targetId: String)
}

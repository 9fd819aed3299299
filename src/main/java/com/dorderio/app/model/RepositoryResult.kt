package com.dorderio.app.model

/** An entry that a remote source lists (a Facebook album): its id, its name and its cover image's address. */
data class RepositoryResult(val id: String, val name: String, val imageUrl: String?)

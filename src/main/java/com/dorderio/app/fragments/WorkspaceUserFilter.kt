/*
 * Filters memberships for a user list: the current user always passes, and other users pass only
 * during a search.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import kotlin.jvm.functions.Function1

internal class WorkspaceUserFilter(
    private val currentUserIdInCompany: Long,
    private val currentSearch: String,
    private val sharedWorkspaceId: Long?
) : Function1<Membership, Boolean> {
    override fun invoke(it: Membership): Boolean {
        val userId = it.userId()

        return if (userId == currentUserIdInCompany) {
            true
        } else if (currentSearch.isEmpty() || sharedWorkspaceId == null) {
            false
        } else {
            val workspaceId = it.workspaceId()

            // During a search, it keeps users outside the shared workspace who lack global access.
            workspaceId != sharedWorkspaceId && !it.hasGlobalAccess()
        }
    }
}

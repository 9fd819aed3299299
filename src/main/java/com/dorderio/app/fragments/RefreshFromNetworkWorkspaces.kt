/*
 * Callable wrapper that holds the load flag, team, shared error and search-result holders and
 * scope, and passes them unchanged to loadWorkspaces when invoked.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private class RefreshFromNetworkWorkspaces(
    private val sharedWorkspacesLoaded: Boolean,
    private val team: Team,
    private val lastErrorStatus: Ref.ObjectRef<Int?>,
    private val searchResult: Ref.ObjectRef<List<Membership>>,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke() =
        loadWorkspaces(sharedWorkspacesLoaded, team, lastErrorStatus, searchResult, scope)
}

/*
 * Finishes the team's activity, when attached, then cancels the given coroutine scope.
 */
package com.dorderio.app.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

private suspend fun finishWorkspacesLoad(team: Team, scope: CoroutineScope) {
    team.activity?.finish()
    scope.cancel()
}

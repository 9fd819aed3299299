/*
 * Callable wrapper binding a team and a shared error holder to loadPermissions.
 */
package com.dorderio.app.fragments

import kotlin.jvm.internal.Ref

private class RefreshFromNetworkPermissions(private val team: Team, private val lastErrorStatus: Ref.ObjectRef<Int?>) {
    suspend operator fun invoke() = loadPermissions(team, lastErrorStatus)
}

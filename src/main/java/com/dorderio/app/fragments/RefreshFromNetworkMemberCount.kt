/*
 * Callable wrapper binding a team and a shared error holder to loadMemberCountAndLimit.
 */
package com.dorderio.app.fragments

import kotlin.jvm.internal.Ref

private class RefreshFromNetworkMemberCount(private val team: Team, private val lastErrorStatus: Ref.ObjectRef<Int?>) {
    suspend operator fun invoke() = loadMemberCountAndLimit(team, lastErrorStatus)
}

/*
 * Keeps a membership when its workspace id equals the given one or it has global access.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import kotlin.jvm.functions.Function1

internal class CollaboratorFilter(private val workspaceId: Long?) : Function1<Membership, Boolean> {
    override fun invoke(it: Membership) = it.workspaceId() == workspaceId || it.hasGlobalAccess()
}

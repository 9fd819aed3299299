/*
 * A predicate that matches any TeamData whose id equals the captured membership's permissionId.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import com.dorderio.app.model.TeamData

private class PermissionMatch(private val item: Membership) : (TeamData) -> Boolean by { it.id == item.permissionId }

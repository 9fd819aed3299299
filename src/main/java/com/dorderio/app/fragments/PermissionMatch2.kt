/*
 * Matches a TeamData entry when its id equals the permissionId of the membership given to the
 * constructor.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import com.dorderio.app.model.TeamData

private class PermissionMatch2(private val item: Membership) : (TeamData) -> Boolean by { it.id == item.permissionId }

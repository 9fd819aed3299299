/*
 * A predicate that matches any Membership whose id equals the captured item's id.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership

internal class MembershipMatch(private val item: Membership) : (Membership) -> Boolean by { it.id == item.id }

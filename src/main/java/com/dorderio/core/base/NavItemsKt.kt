@file:JvmName("NavItemsKt")

package com.dorderio.core.base

/** The text a drawer entry shows: its title string. */
fun labelOf(item: NavItem): String = string(item.getTitleId())

package com.dorderio.app

/** An entry of the drawer's menu registry, matched to its DrawerItem by name. */
interface MenuEntry {
    val name: String
}

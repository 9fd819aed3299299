package com.dorderio.app

/** The drawer's menu entries, which DrawerItem.getMenuEntry looks its own up in by name. */
object ItemRegistry {
    var entries: Array<MenuEntry> = emptyArray()
}

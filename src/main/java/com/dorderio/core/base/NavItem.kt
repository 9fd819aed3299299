package com.dorderio.core.base

import android.content.Intent

/** An entry of the navigation drawer (the app's DrawerItem values). */
interface NavItem {
    /** The intent that opens the entry's screen. */
    fun toIntent(): Intent
    fun getMenuItemId(): Int
    fun getTitleId(): Int
    fun isVisible(): Boolean
    /** The entry's position in the drawer. */
    fun getIndex(): Int
    /** A top-level entry, shown without the up arrow. */
    fun isRoot(): Boolean
    /** The menu entry registered for this item, if any. */
    fun getMenuEntry(): Any?
    fun getName(): String = (this as? Enum<*>)?.name ?: javaClass.simpleName
}

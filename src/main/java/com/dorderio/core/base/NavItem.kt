package com.dorderio.core.base

import android.content.Intent
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView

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
    /** The text the entry shows. */
    fun getLabel(): String
    /** The entry's item in [drawer]'s menu, null when the menu has none. */
    fun findMenuItem(drawer: NavigationView): MenuItem?
    fun getName(): String = (this as? Enum<*>)?.name ?: javaClass.simpleName
}

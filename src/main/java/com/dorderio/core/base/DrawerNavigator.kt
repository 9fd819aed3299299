/*
 * Binds a DrawerLayout and handles item selection, which does nothing by default.
 */
package com.dorderio.core.base

import androidx.drawerlayout.widget.DrawerLayout

interface DrawerNavigator {
    fun bindDrawer(drawerLayout: DrawerLayout)
    fun onItemSelected(selectedItem: NavItem) { }
}

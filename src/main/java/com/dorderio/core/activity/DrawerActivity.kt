package com.dorderio.core.activity

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.dorderio.core.R
import com.dorderio.core.base.DrawerNavigator
import com.dorderio.core.base.NavItem
import com.google.android.material.navigation.NavigationView

/** Base of the main screen, which holds the navigation drawer. */
abstract class DrawerActivity : ToolbarActivity(), DrawerNavigator {
    /** The drawer's entries: each one's menu item is shown while it is visible, and a tap selects it. */
    abstract val navItems: List<NavItem>

    override fun bindDrawer(drawerLayout: DrawerLayout) {
        val navigationView = drawerLayout.findViewById<NavigationView>(R.id.navigationView)!!
        for (item in navItems)
            item.findMenuItem(navigationView)?.isVisible = item.isVisible()
        navigationView.setNavigationItemSelectedListener { menuItem ->
            val item = navItems.find { it.getMenuItemId() == menuItem.itemId } ?: return@setNavigationItemSelectedListener false
            drawerLayout.closeDrawers()
            onItemSelected(item)
            true
        }
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let {
            val toggle = ActionBarDrawerToggle(this, drawerLayout, it, R.string.drawer_open, R.string.drawer_close)
            drawerLayout.addDrawerListener(toggle)
            toggle.syncState()
        }
    }
}

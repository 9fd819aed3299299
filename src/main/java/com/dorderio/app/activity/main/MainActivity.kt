package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.Screen
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.pdf.R

/**
 * The main screen: the bottom tabs ([BottomTab]) over the container that shows the selected tab's
 * screen. A redirect to [RedirectTarget.TAB] names the tab to open in its argument; otherwise the
 * default tab opens.
 */
class MainActivity : Hilt_MainActivity() {
    override val layoutId: Int get() = R.layout.activity_main

    /** Set once a missing workspace has sent the user to the workspace setup, so it happens once. */
    var redirectedToWorkspaceSetup = false

    /** The tab whose screen is shown. */
    var currentTab: BottomTab? = null
        private set

    val bottomNavigation: AHBottomNavigation get() = findViewById<AHBottomNavigation>(R.id.bottomNavigation)!!

    override fun onCreateView(savedInstanceState: Bundle?) {
        val tabs = BottomTab.values().filter { it.isAvailable() }
        for (tab in tabs)
            bottomNavigation.addItem(getString(tab.titleId()), tab, MainActivityClickListener())
        val requested = if (intent.getIntExtra(RedirectTarget.EXTRA_INDEX, -1) == RedirectTarget.TAB.ordinal)
            tabs.find { it.name == intent.getStringExtra(RedirectTarget.EXTRA_ARGUMENT) }
        else null
        if (savedInstanceState == null)
            selectTab(requested ?: BottomTab.defaultTab())
    }

    /** Shows [tab]'s screen (the tools for the tab without one) and marks the tab selected. */
    fun selectTab(tab: BottomTab) {
        if (tab == currentTab) return
        currentTab = tab
        bottomNavigation.setCurrentItem(tab)
        showFragment((tab.screen ?: Screen.HOME_TOOLS).create(), transition = null, addToBackStack = false)
    }

    private fun BottomTab.titleId() = when (this) {
        BottomTab.CREATE -> R.string.create
        BottomTab.IMAGES -> R.string.images
        BottomTab.BRAND_ASSETS -> R.string.brand_assets
        BottomTab.MORE -> R.string.more
    }

    companion object {
        /** A tab item's click: the item's tag is its tab. */
        @JvmStatic
        fun handleClick(view: View) {
            val tab = view.tag as? BottomTab ?: return
            (view.context as? MainActivity)?.selectTab(tab)
        }
    }
}

package com.dorderio.app.activity.main

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Company
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.activeCompany
import com.dorderio.core.util.AlertBuilder
import javax.inject.Inject
import kotlinx.coroutines.launch
import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.sendFeedback
import com.dorderio.app.utilities.openStorePage
import com.dorderio.core.base.NavItem
import com.dorderio.core.util.newIntentForClass
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.pdf.R

/**
 * The main screen: the bottom tabs ([BottomTab]) over the container that shows the selected tab's
 * screen. A redirect to [RedirectTarget.TAB] names the tab to open in its argument; otherwise the
 * default tab opens. The drawer lists the [DrawerItem]s; a tapped or posted item is shown.
 */
class MainActivity : Hilt_MainActivity() {
    override val layoutId: Int get() = R.layout.activity_main

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var formatsRepository: FormatsRepository

    /** Set once a missing workspace has sent the user to the workspace setup, so it happens once. */
    var redirectedToWorkspaceSetup = false

    /** The tab whose screen is shown. */
    var currentTab: BottomTab? = null
        private set

    val bottomNavigation: AHBottomNavigation get() = findViewById<AHBottomNavigation>(R.id.bottomNavigation)!!

    override val navItems: List<NavItem> get() = DrawerItem.values().toList()

    override fun onCreateView(savedInstanceState: Bundle?) {
        bindDrawer(findViewById(R.id.drawerLayout)!!)
        DrawerItem.RATE.findMenuItem(findViewById(R.id.navigationView)!!)?.title = getString(R.string.rate_s, getString(R.string.app_name))
        val tabs = BottomTab.values().filter { it.isAvailable() }
        for (tab in tabs)
            bottomNavigation.addItem(getString(tab.titleId()), tab, MainActivityClickListener())
        val requested = if (intent.getIntExtra(RedirectTarget.EXTRA_INDEX, -1) == RedirectTarget.TAB.ordinal)
            tabs.find { it.name == intent.getStringExtra(RedirectTarget.EXTRA_ARGUMENT) }
        else null
        if (savedInstanceState == null)
            selectTab(requested ?: BottomTab.defaultTab())
        // The sign-in sends a due onboarding here with its reason.
        if (savedInstanceState == null && intent.hasExtra("argReason"))
            startAccountSetup()
        // A workspace whose subscription has run out can't be worked in until it is renewed.
        if (savedInstanceState == null)
            activeCompany?.takeIf { it.expired }?.let { lifecycleScope.launch { checkWorkspaceStatus(it) } }
    }

    /** The buttons of the expired-workspace notice when the workspace's subscription is known. */
    fun setupUpgradeDialog(activeCompany: Company, limit: Int, alert: AlertBuilder<out AlertDialog>) =
        MainActivityUpgradeDialog(activeCompany, limit, this)(alert)

    /** The buttons of the expired-workspace notice when the subscription could not be fetched. */
    fun setupHelpDialog(alert: AlertBuilder<out AlertDialog>) = MainActivityHelpDialog(this)(alert)

    /** Shows [tab]'s screen (the tools for the tab without one) and marks the tab selected. */
    fun selectTab(tab: BottomTab) {
        if (tab == currentTab) return
        currentTab = tab
        bottomNavigation.setCurrentItem(tab)
        showFragment((tab.screen ?: Screen.HOME_TOOLS).create(), transition = null, addToBackStack = false)
    }

    /** A drawer item posted on the bus (the list to return to after an editor or a tool) is shown. */
    fun onEventMainThread(item: DrawerItem) = onItemSelected(item)

    /** The tools' Convert files opens the Convert screen. */
    override fun onEventMainThread(event: Event) {
        if (event.name == "cmdShowConvertScreen") onItemSelected(DrawerItem.CONVERT_FILES)
    }

    /**
     * Opens [selectedItem]: its tab, its screen in the container, or its activity or page.
     * QUICK_BOOKS names no screen and opens nothing.
     */
    override fun onItemSelected(selectedItem: NavItem) {
        when (val item = selectedItem as DrawerItem) {
            DrawerItem.CREATE, DrawerItem.MORE -> selectTab(BottomTab.valueOf(item.name))
            DrawerItem.PROJECTS -> showDrawerScreen(Screen.USER_PROJECTS)
            DrawerItem.BRAND_KIT -> showDrawerScreen(Screen.BRAND_KIT)
            DrawerItem.CONVERT_FILES -> showDrawerScreen(Screen.CONVERT_FILES)
            DrawerItem.NOTIFICATIONS -> startActivity(newIntentForClass<NotificationsActivity>())
            DrawerItem.SETTINGS -> startActivity(newIntentForClass<SettingsActivity>())
            DrawerItem.REPORT_ISSUE -> sendFeedback(Support.LIVE_BUG)
            DrawerItem.REQUEST_FEATURE -> sendFeedback(Support.FEATURE_REQUEST)
            DrawerItem.RATE -> openStorePage()
            DrawerItem.TERMS -> startActivity(newIntentForClass<WebContainerActivity>("text" to Constants.termsUrl))
            DrawerItem.PRIVACY -> startActivity(newIntentForClass<WebContainerActivity>("text" to Constants.privacyUrl))
            else -> item.factory?.let { showDrawerScreen(it) }
        }
    }

    /** Shows a drawer item's [screen] in place of the tab's; no tab stays current. */
    private fun showDrawerScreen(screen: Screen) {
        currentTab = null
        showFragment(screen.create(), transition = null, addToBackStack = false)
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

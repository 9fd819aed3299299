/*
 * Checks the drawer's DrawerItem entries and how the main screens react to them under Robolectric.
 * It covers the default and designs entry, an entry's menu id, label, index extra and root flag,
 * and guest-mode visibility. Two tests build MainActivity from a saved-state Bundle and drive it
 * either through the NavigationView menu or through an EventBus post of DrawerItem.PROJECTS.
 * Another clicks the add button of FabContainerActivity and listens on EventBus for the resulting
 * Event. Guest mode is global state, so tearDown resets it after every test.
 */
package com.dorderio.app

import android.os.Bundle
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.utilities.setGuestMode
import com.dorderio.core.base.appContext
import com.dorderio.pdf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.android.material.navigation.NavigationView
import de.greenrobot.event.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer's entries as the PDF app lists them. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Runs after each test, so the guest mode that notificationsAreHiddenFromAGuest switches on
     * does not carry into the next test.
     */
    @After
    fun tearDown() = setGuestMode(false)

    @Test
    fun thePdfAppOpensOnItsPdfs() {
        assertEquals(DrawerItem.PDFS, DrawerItem.defaultItem())
        assertEquals(DrawerItem.PDFS, DrawerItem.designsItem())
    }

    @Test
    fun anItemCarriesItsMenuIdLabelAndIndex() {
        val item = DrawerItem.IMPORT_PDF
        assertEquals(R.id.import_pdf, item.getMenuItemId())
        assertEquals(appContext.getString(R.string.plus_pdf), item.getLabel())
        // The index extra for IMPORT_PDF is 1; -1 is only the fallback when the extra is absent,
        // so a missing extra fails the check.
        assertEquals(1, item.toIntent().getIntExtra("extra_drawer_item", -1))
        assertTrue(item.isRoot())
        assertFalse(DrawerItem.SETTINGS.isRoot())
    }

    @Test
    fun notificationsAreHiddenFromAGuest() {
        assertTrue(DrawerItem.NOTIFICATIONS.isVisible())
        setGuestMode(true)
        assertFalse(DrawerItem.NOTIFICATIONS.isVisible())
    }

    /** The main screen as it comes back from a saved state: without its default tab (HomeTools is not in the build yet). */
    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()

    @Test
    fun theDrawersNotificationsOpensTheNotifications() {
        val activity = startMain()
        val drawer = activity.findViewById<NavigationView>(R.id.navigationView)
        // performIdentifierAction returns true only when the menu handled the id; the started
        // activity is then taken from the shadow's queue of started activities.
        assertTrue(drawer.menu.performIdentifierAction(R.id.notifications, 0))
        assertEquals(NotificationsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aPostedProjectsItemShowsTheDesigns() {
        val activity = startMain()
        EventBus.getDefault().post(DrawerItem.PROJECTS)
        // Idling the main looper lets queued main-thread work, such as the fragment transaction,
        // run before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is UserProjects)
    }

    @Test
    fun theFabContainersAddButtonTellsItsScreenOfThePress() {
        val activity = Robolectric.buildActivity(com.dorderio.app.activity.FabContainerActivity::class.java).setup().get()
        var pressed: Int? = null
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: com.dorderio.app.model.Event) { if (event.command == "cmdFabPressed") pressed = event.number }
        }
        // The listener is registered only around the click, so events from elsewhere are not
        // recorded; EventBus finds onEventMainThread by its name, which is why the method is
        // marked as unused.
        EventBus.getDefault().register(listener)
        activity.findViewById<android.view.View>(R.id.bAddMain).performClick()
        EventBus.getDefault().unregister(listener)
        // UserPdfs' merge selection takes the press of its host (FabContainerActivity's hash) to pick another PDF.
        assertEquals(activity.hashCode(), pressed)
    }
}

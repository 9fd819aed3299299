/*
 * Shows the more-apps tour page with the app config fetched from the test backend. For an app that
 * is not installed on the Robolectric device, it checks that the open button starts an ACTION_VIEW
 * intent for the app's store listing. The backend is started inside the test and stopped by
 * tearDown.
 */
package com.dorderio.app.fragments.tour

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreAppsTourTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    /** The page shows the config's app ad; the app isn't installed, so its button opens the app's store listing. */
    @Test
    fun theAppAdOpensTheStoreListingOfAnAppNotInstalled() {
        // The config is refreshed before the fragment is created, so the page has the app ad to
        // read when it is shown.
        runBlocking { startBackendSignedIn("moreapps"); Dorderio.configRepository.refresh() }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val tour = Screen.MORE_APPS_TOUR.create() as MoreAppsTour
        activity.showFragment(tour)
        awaitUi { tour.view != null }
        assertEquals("Your brand kit for the whole team", tour.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())

        tour.requireView().findViewById<Button>(R.id.bOpen).performClick()
        // The button's intent may start after performClick returns, so the shadow is peeked until
        // one appears before it is taken.
        awaitUi { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.dorderio.webrand", started.dataString)
    }
}

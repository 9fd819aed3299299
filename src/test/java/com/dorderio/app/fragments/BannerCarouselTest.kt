/*
 * Checks that a newly signed-in user with no paid plan sees the upgrade banner first in the tour
 * carousel, and that its action button starts UpgradeActivity with the reason
 * "tour_banner_upgrade".
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.tour.BannerCarousel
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
class BannerCarouselTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theUpgradeBannerOfAnUnpaidUserOpensTheUpgrade() {
        // Signs in without creating a company; the account stays unpaid, which is what puts the
        // upgrade banner first.
        runBlocking { startBackendSignedIn("banner") }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val carousel = Screen.BANNER_CAROUSEL.create() as BannerCarousel
        activity.showFragment(carousel)
        // Page fragments are created lazily, so the test waits until the first page's view exists
        // before touching its button.
        awaitUi { carousel.pageFragments[0]?.view != null }
        assertEquals(Screen.TOUR_BANNER_UPGRADE, carousel.pages.first())

        carousel.pageFragments[0]!!.requireView().findViewById<View>(R.id.bAction).performClick()
        // The click starts an activity instead of changing screens, so the result is read from the
        // shadow activity's started-intent queue.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, started.component?.className)
        assertEquals("tour_banner_upgrade", started.getStringExtra("argReason"))
    }
}

/*
 * Walks the onboarding chain in one ContainerActivity. Each step is an OptionSelectionScreen list:
 * picking a row enables Next, and Next saves the choice to the user's details on the backend
 * before the next fragment is shown. saved() reads those details back, so each step's value can be
 * asserted after the move.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The welcome's user type and the business onboarding's company size, saved on the stand-in, then the intro and the industry step. */
@RunWith(RobolectricTestRunner::class)
class OnboardingWelcomeTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("welcome") }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Fetches business/users/me and turns its details array into a map from type to content.
     * Content is turned into a string, so any JSON value compares as text. For a duplicate type,
     * associate keeps the last entry.
     */
    private fun saved(): Map<String, String> {
        val details = runBlocking { Dorderio.repository.execute<JSONObject>("business/users/me").data!! }.getJSONArray("details")
        return (0 until details.length()).map(details::getJSONObject).associate { it.getString("type") to it.get("content").toString() }
    }

    @Test
    fun aBusinessUserPicksTypeAndSizeAndGoesOnToTheIndustry() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        activity.showFragment(Screen.ONBOARDING_WELCOME.create())
        // The step on show is the last fragment the manager holds. The cast fails if a fragment of
        // another type is on top.
        fun step() = activity.supportFragmentManager.fragments.last() as OptionSelectionScreen<*>
        val welcome = step() as OnboardingWelcome
        // A view holder exists only after the list has laid out, so the test waits for row 1
        // before clicking it.
        awaitUi { welcome.recyclerView.findViewHolderForAdapterPosition(1) != null }
        welcome.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Next stays disabled until a row is chosen, so waiting on isEnabled confirms that the
        // selection took effect.
        awaitUi { welcome.requireView().findViewById<View>(R.id.bNext).isEnabled }
        welcome.requireView().findViewById<View>(R.id.bNext).performClick()

        // The wait checks two things, so it ends only when the employees step is on top and its
        // row 3 is bound.
        awaitUi { step() is BusinessOnboardingEmployees && step().recyclerView.findViewHolderForAdapterPosition(3) != null }
        assertEquals("business", saved()["dorderio_general_use"])
        val employees = step()
        employees.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        awaitUi { employees.requireView().findViewById<View>(R.id.bNext).isEnabled }
        employees.requireView().findViewById<View>(R.id.bNext).performClick()

        awaitUi { activity.supportFragmentManager.fragments.last() is BusinessOnboardingIntro }
        // Row 3 of the employees list was picked, and it is saved as company_size "51_100".
        assertEquals("51_100", saved()["company_size"])
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.bNext).performClick()
        awaitUi { activity.supportFragmentManager.fragments.last() is BusinessOnboardingSetupIndustry }
    }
}

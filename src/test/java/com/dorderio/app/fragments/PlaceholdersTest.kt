package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.IncentiveTracker
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The formats screen of the placeholders: the stand-in's categories listed, its settings button led by the set-up step. */
@RunWith(RobolectricTestRunner::class)
class PlaceholdersTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("ph")
        Dorderio.formatsRepository.fetchFormats()
        // Makes runBlocking's result Unit, so setUp returns nothing whatever fetchFormats returns,
        // as JUnit requires of a @Before method.
        Unit
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun listsTheCategoriesAndSettingsWaitsForTheSetUp() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val screen = Screen.PLACEHOLDERS.create() as Placeholders
        activity.showFragment(screen)
        awaitUi { screen.view != null && screen.items.isNotEmpty() }
        // The screen's list is compared with the categories filtered by isRelevantToApp, so the
        // first relevant one must be its first row.
        val first = Dorderio.formatsRepository.categories().first { it.isRelevantToApp }
        assertEquals(first.title, screen.items.first().title)
        // Row 0's view holder appears only once the list has bound it.
        awaitUi { screen.recyclerView.findViewHolderForAdapterPosition(0) != null }
        assertEquals(first.title, (screen.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvName)).text.toString())

        val settings = screen.requireView().findViewById<View>(R.id.bSettings)
        settings.performClick()
        // nextStartedActivity takes the recorded start off the queue, so the second read below
        // sees only the later press.
        val incentive = shadowOf(activity).nextStartedActivity
        assertEquals(RedirectTarget.INCENTIVE.ordinal, incentive.getIntExtra(RedirectTarget.EXTRA_INDEX, -1))
        assertEquals(Incentive.SETUP.name, incentive.getStringExtra(RedirectTarget.EXTRA_ARGUMENT))

        IncentiveTracker.track(Incentive.SETUP_START)
        settings.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}

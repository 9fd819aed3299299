/*
 * Checks that the templates overview shows its first section under the title "Social media". It
 * then checks that tapping that section's see-all button replaces the overview with a Formats
 * screen, which lists the section's two formats and sets the activity title to the section name.
 * setUp starts the backend signed in before the test, and tearDown signs out and stops it
 * afterwards.
 */
package com.dorderio.app.fragments.create

import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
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

/** The templates overview lists the stand-in's campaigns as sections, and a section's "see all" opens its formats. */
@RunWith(RobolectricTestRunner::class)
class TemplatesOverviewTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("overview") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun seeAllOpensTheSectionsFormats() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val overview = Screen.TEMPLATES_OVERVIEW.create() as TemplatesOverview
        activity.showFragment(overview)
        // Rows are the recycler's laid-out children, so row(0) is null until at least one row is
        // bound; this is why the wait below checks childCount.
        fun row(i: Int) = overview.recyclerView.getChildAt(i)
        awaitUi { overview.view != null && overview.recyclerView.childCount > 0 }
        assertEquals("Social media", row(0).findViewById<TextView>(R.id.tvTitle).text.toString())

        row(0).findViewById<android.view.View>(R.id.bSeeAll).performClick()
        // The see-all click swaps the fragment in R.id.container; the as? cast gives null while
        // the overview is still there, which keeps the wait going.
        awaitUi { (activity.supportFragmentManager.findFragmentById(R.id.container) as? Formats)?.view != null }
        val formats = activity.supportFragmentManager.findFragmentById(R.id.container) as Formats
        // The formats load after the fragment's view exists, so their titles are awaited rather
        // than asserted at once.
        awaitUi { formats.items.map { it.title } == listOf("Instagram post", "Instagram story") }
        assertEquals("Social media", activity.title.toString())
    }
}

/*
 * Checks the format setup page, which receives a JSON list of formats as its "item" argument. Each
 * entry becomes one circle view: allowed formats show no overlay and disallowed ones are dimmed. A
 * tap toggles an entry, and the cmdCommitFormatConfiguration event writes the choices to
 * Dorderio.formatsRepository. setUp registers Picasso's provider, signs in and fetches the
 * formats, so the page and enabled() both have them.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormatSetupPageTest {
    @Before
    fun setUp() = runBlocking {
        // PicassoProvider is created by hand so that Picasso has a context when the page loads its
        // images.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("fsp")
        Dorderio.formatsRepository.fetchFormats()
        // runBlocking returns its last value, so Unit makes setUp a void method, which JUnit
        // requires of a @Before method.
        Unit
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Reads a format's current enabled flag from the repository. first throws if no format has
     * that key.
     */
    private fun enabled(key: String) = Dorderio.formatsRepository.getFormats().first { it.key == key }.isEnabled

    @Test
    fun aTappedCircleTogglesItsFormatAndTheCommitSetsEachGroupsFormat() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // Format 1 starts allowed. Format 3, which also lists 4 as grouped, starts disallowed. Two
        // entries give two circles.
        val page = (Screen.FORMAT_SETUP_PAGE.create() as FormatSetupPage).withArgs("item" to
            """[{"format_id": "1", "allowed": true}, {"format_id": "3", "grouped_format_ids": ["4"], "allowed": false}]""")
        activity.showFragment(page)
        fun circles() = (page.view as? ViewGroup)?.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.orEmpty()
        // The circles are the page view's direct children, and the wait ends once both entries are
        // shown.
        awaitUi { circles().size == 2 }
        fun circle(name: String) = circles().first { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
        // The overlay alpha shows the state: 0 for an allowed format, 0.9 for a disallowed one.
        assertEquals(0f, circle("Instagram\npost").findViewById<View>(R.id.vOverlay).alpha)
        assertEquals(0.9f, circle("A4").findViewById<View>(R.id.vOverlay).alpha)

        circle("Instagram\npost").performClick()
        Event("cmdCommitFormatConfiguration").send()
        // The commit lands after send returns, so the repository is polled until both the tapped
        // format and the one that was already off read disabled.
        awaitUi { !enabled("INSTAGRAM_POST") && !enabled("A4") }
    }
}

/*
 * Tests GuestActivity with no signed-in user, against the backend started before each test and
 * stopped after it. The test finds the Create screen, reads the names on its attached rows and
 * checks that the app bar is hidden. It clicks the "Instagram post" row and then waits for the
 * Templates fragment to list exactly two templates, in order.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.main.GuestActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.stopBackendStandIn
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The guests' create screen: the create tab's formats and a format's templates, from the stand-in, without signing in. */
@RunWith(RobolectricTestRunner::class)
class GuestActivityTest {
    @Before
    fun setUp() {
        // Picasso's content provider is created before the backend starts and before any activity
        // is built.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
    }

    @After
    fun tearDown() = stopBackendStandIn()

    @Test
    fun aGuestSeesTheFormatsToCreateFrom() {
        val activity = Robolectric.buildActivity(GuestActivity::class.java).setup().get()
        val create = activity.currentScreen() as Create
        // Reads only the rows attached to the RecyclerView, so formats scrolled out of view are
        // not included.
        fun names() = (0 until create.recyclerView.childCount).map { create.recyclerView.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        awaitUi { create.view != null && "Instagram post" in names() }
        assertTrue(names().containsAll(listOf("Social media", "Instagram post", "Print", "A4")))
        // A missing app bar also passes, since null is not VISIBLE.
        assertTrue(activity.findViewById<View>(R.id.appBarLayout)?.visibility != View.VISIBLE)

        // A format's templates, from the stand-in too.
        (0 until create.recyclerView.childCount).map { create.recyclerView.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text.toString() == "Instagram post" }.performClick()
        // Returns the Templates fragment only once its view exists, so the wait below doesn't read
        // a list that was never created.
        fun templates() = activity.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.template.Templates>().firstOrNull()?.takeIf { it.view != null }
        // Checks the exact names in order, not just that they are present.
        awaitUi { templates()?.recyclerView?.let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() } } == listOf("Summer sale", "New arrivals") }
    }
}

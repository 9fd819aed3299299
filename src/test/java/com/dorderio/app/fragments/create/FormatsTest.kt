/*
 * Opens the Formats screen for the "SOCIAL" item, reads names from the list's rows, and checks the
 * first two rows and the activity title. It then passes two searches straight to
 * onQueryTextChange. Sign-in runs before each test and sign-out after.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A campaign's formats ("see all", Screen.FORMATS): a search narrows them, and one matching nothing shows the empty state. */
@RunWith(RobolectricTestRunner::class)
class FormatsTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("formats") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aSearchNarrowsTheCampaignsFormats() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // Passes the campaign as "item" and asks for the title to be shown.
        val formats = Screen.FORMATS.create().withArgs("item" to "SOCIAL", "argShowTitle" to true) as Formats
        activity.showFragment(formats)
        // Reads only the rows attached to the RecyclerView, that is what is laid out, not the
        // adapter's items.
        fun names() = (0 until formats.recyclerView.childCount).map { formats.recyclerView.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        awaitUi { formats.view != null && names().isNotEmpty() }
        assertEquals(listOf("Instagram post", "Instagram story"), names())
        // With the title asked for, the activity shows the campaign's name.
        assertEquals("Social media", activity.title.toString())

        // "stor" matches part of a name, which keeps only "Instagram story".
        formats.onQueryTextChange("stor")
        awaitUi { names() == listOf("Instagram story") }

        formats.onQueryTextChange("zzz")
        // "zzz" matches nothing, which empties the items and shows the empty view.
        awaitUi { formats.items.isEmpty() && formats.getTvEmpty().visibility == View.VISIBLE }
    }
}

/*
 * Shows the export overview with two pages, page index 0 preselected, and checks that its row
 * reads "1" with the selected mark visible and that a tap deselects it. No backend is used; only
 * the Picasso provider is created.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The export overview's small page list: the selected page is marked, a tap lets it go. */
@RunWith(RobolectricTestRunner::class)
class ExportOverviewTest {
    @Before
    fun setUp() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @Test
    fun aTappedPageIsLetGo() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // Two pages, with ids 11 and 12.
        val project = Project().apply { pages = mutableListOf(ProjectPage().apply { id = 11 }, ProjectPage().apply { id = 12 }) }
        // "item" holds the preselected page indices, here just position 0.
        val screen = Screen.EXPORT_OVERVIEW.create().withArgs("argProject" to project.toJson(), "item" to arrayListOf(0)) as ExportOverview
        activity.showFragment(screen)
        // Waits until the row at position 0 is bound, not just until the items exist.
        awaitUi { screen.view != null && screen.items.size == 2 && screen.recyclerView.findViewHolderForAdapterPosition(0) != null }
        val row = screen.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        // Page labels are 1-based, so position 0 shows "1".
        assertEquals("1", row.findViewById<TextView>(R.id.tvPage).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivSelected).visibility)

        row.performClick()
        // Selection is checked through isPageSelected, by position.
        awaitUi { !screen.isPageSelected(0) }
    }
}

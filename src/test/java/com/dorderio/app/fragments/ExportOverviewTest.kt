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

/** The export overview's small page list: a tap selects a page, another tap lets it go. */
@RunWith(RobolectricTestRunner::class)
class ExportOverviewTest {
    @Before
    fun setUp() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @Test
    fun tappedPagesAreSelectedAndLetGo() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val project = Project().apply { pages = mutableListOf(ProjectPage().apply { id = 11 }, ProjectPage().apply { id = 12 }) }
        val screen = Screen.EXPORT_OVERVIEW.create().withArgs("argProject" to project.toJson(), "item" to arrayListOf(0)) as ExportOverview
        activity.showFragment(screen)
        awaitUi { screen.view != null && screen.items.size == 2 }
        // A strip, as the export screen shows it: each square page as wide as the strip is high.
        screen.recyclerView.layoutParams = screen.recyclerView.layoutParams.apply { height = 120 }
        awaitUi { screen.recyclerView.findViewHolderForAdapterPosition(1) != null }
        fun row(i: Int) = screen.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("2", row(1).findViewById<TextView>(R.id.tvPage).text.toString())
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.ivSelected).visibility)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.ivSelected).visibility)

        row(1).performClick()
        row(0).performClick()
        awaitUi { screen.isPageSelected(1) && !screen.isPageSelected(0) }
        awaitUi { row(1).findViewById<View>(R.id.ivSelected).visibility == View.VISIBLE }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.ivSelected).visibility)
    }
}

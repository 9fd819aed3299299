package com.dorderio.app.activity.main

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.Project
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.openDesignsListWithDesign
import com.dorderio.app.openFirstDesignOptions
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.widget.Action
import com.dorderio.core.activity.ContainerActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The actions of a design's options on the designs list (Projects.executeAction). */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("exp")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /** Opens the options of the list's first design and picks [action] in them. */
    private fun pick(activity: ContainerActivity, screen: UserProjects, action: Action) {
        val options = openFirstDesignOptions(activity, screen)
        options.onItemClick(View(activity), options.getAdapterItems()!!.indexOf(action))
    }

    @Test
    fun aDesignsOptionsDuplicateAndDeleteIt() {
        val (activity, screen) = openDesignsListWithDesign("Poster", 7)

        // Duplicate: a second design with the first one's title and pages, listed once it is made.
        pick(activity, screen, Action.DUPLICATE)
        awaitUi { screen.recyclerView.childCount == 2 }
        val copy = activeCompanyDesigns().getJSONObject(1)
        assertEquals("Poster", copy.getString("title"))
        assertEquals("<svg/>", copy.getJSONArray("pages").getJSONObject(0).getString("content"))

        // Delete: asked first, then gone from the server and the list.
        pick(activity, screen, Action.DELETE)
        awaitUi { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitUi { screen.recyclerView.childCount == 1 }
        assertEquals(1, activeCompanyDesigns().length())
    }

    /** Download from the list: the export screen shows its options, and PDF starts the design's download. */
    @Test
    fun downloadShowsTheExportOptionsAndPdfStartsTheDownload() {
        val (activity, screen) = openDesignsListWithDesign("Flyer", 8)
        pick(activity, screen, Action.DOWNLOAD)
        var started: Intent? = null
        awaitUi { started = started ?: shadowOf(activity).nextStartedActivity; started != null }

        shadowOf(activity.application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val export = Robolectric.buildActivity(ExportActivity::class.java, started).setup().get()
        awaitUi { export.supportFragmentManager.fragments.any { it is ExportOptions && it.items.isNotEmpty() } }
        val options = export.supportFragmentManager.fragments.filterIsInstance<ExportOptions>().single()
        assertEquals(ExportOptions.MainAction.DOWNLOAD, options.items.first())

        // The download flow offers the formats at once; PDF hands the design to the download service.
        awaitUi { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.bDownloadPdf)!!.performClick()
        val download = shadowOf(export).nextStartedService
        assertEquals(DownloadProjectService::class.java.name, download.component?.className)
        assertEquals("Flyer", Project.fromJson(download.getStringExtra("argProject")!!)!!.title)
        assertEquals(Format.PDF.ordinal, download.getIntExtra("index", -1))
    }
}

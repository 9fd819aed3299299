/*
 * Checks that a title typed into a design's options is saved before Duplicate runs, so the
 * original and the copy both carry it. Setup creates Picasso's provider, signs in and makes an
 * active company. The test opens the designs list holding a Poster design and then opens the first
 * design's options. It edits the title and picks Duplicate by its position in the options adapter.
 * The result is read from the active company's designs on the backend.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.openDesignsListWithDesign
import com.dorderio.app.openFirstDesignOptions
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.widget.Action
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A design renamed in its options and duplicated in the same step: the copy has the new title. */
@RunWith(RobolectricTestRunner::class)
class Walk2Test {
    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("walk2")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    @Test
    fun aDesignRenamedInItsOptionsIsDuplicatedUnderItsNewTitle() {
        val (activity, screen) = openDesignsListWithDesign("Poster", 7)
        val options = openFirstDesignOptions(activity, screen)
        // The title is changed in the field only, with no separate save step before Duplicate.
        options.titleText!!.setText("Renamed")
        // View(activity) stands in for the tapped row. indexOf gives -1 if Duplicate is missing
        // from the adapter.
        options.onItemClick(View(activity), options.getAdapterItems()!!.indexOf(Action.DUPLICATE))

        // Waits until the backend lists two designs, the original and its copy.
        awaitUi { activeCompanyDesigns().length() == 2 }
        // Both titles must be Renamed, so the rename reached the original and the copy took it.
        assertEquals(listOf("Renamed", "Renamed"), (0 until 2).map { activeCompanyDesigns().getJSONObject(it).getString("title") })
    }
}

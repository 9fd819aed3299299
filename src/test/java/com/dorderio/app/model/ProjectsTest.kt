/*
 * Runs against the test backend on the app's Application. One test round-trips a project's pages
 * through Project JSON after reordering them. The other creates a design on the backend, deletes
 * it through Project.delete from a Host activity, and checks that both the cache and the backend
 * lose it. tearDown clears the session and the cache before stopping the backend.
 */
package com.dorderio.app.model

import com.dorderio.app.Dorderio
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.network.MethodType
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.stopBackendStandIn
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A project's pages as the backend serves them, and deleting a project, on the app's Application. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    /**
     * A bare ToolbarActivity subclass that gives delete an activity to run from.
     */
    class Host : ToolbarActivity()

    @Before
    fun setUp() {
        startBackendStandIn()
    }

    @After
    fun tearDown() {
        clearUserSession()
        Cache.reset()
        stopBackendStandIn()
    }

    @Test
    fun pagesRoundTripInOrder() {
        // The first page uses the design_id and size_ keys, the second the id, width and height
        // keys. Both parse into the same page fields.
        val project = Project.fromJson(
            """{"id":7,"company":{"id":3,"domain":"acme"},"name":"Flyer","pages":[
              {"design_id":11,"size_width":210,"size_height":297,"size_unit":"mm","thumbnail":"https://localhost/t/877/11.jpg"},
              {"id":12,"width":1080,"height":1080,"unit":"px"}]}"""
        )!!
        assertEquals(listOf(11L, 12L), project.pages.map { it.id })
        assertEquals(2, project.pageCount)
        assertEquals("mm", project.pages[0].unit)

        // The page order moves as the page-order screen moves it, and is written back that way.
        project.pages.add(0, project.pages.removeAt(1))
        // Serialising and reparsing shows that the moved order is written back, together with the
        // original first page's fields, including its thumbnail as url.
        val again = Project.fromJson(project.toJson())!!
        assertEquals(listOf(12L, 11L), again.pages.map { it.id })
        // The 0.0 delta means the width must come back as exactly 210.
        assertEquals(210.0, again.pages[1].width, 0.0)
        assertEquals("https://localhost/t/877/11.jpg", again.pages[1].url)
    }

    @Test
    fun deletingAProjectRemovesItOnTheBackendAndFromTheCache() {
        val repository = Dorderio.repository
        val design = runBlocking {
            signUpAndSignIn("pat@example.com")
            createActiveCompany("Pat's")
            createDesign("Poster")
        }
        // design is the backend's JSON. Parsing it gives the id and company that the delete path
        // needs.
        val project = Project.fromJson(design.toString())!!
        cacheProject(project)
        assertNotNull(getCachedProject(project.id))

        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        project.delete(activity)
        // This is the design's path on the backend, fetched afterwards to check that it is gone.
        val endpoint = "brand/companies/${project.companyId}/designs/${project.designId()}"
        // delete finishes asynchronously, so the main looper runs until the cache drops the
        // project.
        runMainLooperUntil(null) { getCachedProject(project.id) == null }

        assertNull(getCachedProject(project.id))
        // A 404 from GET shows that the backend removed the design too.
        assertEquals(404, runBlocking { repository.execute<JSONObject>(endpoint, method = MethodType.GET).status })
    }
}

/*
 * Tests the Create tab's format list and the template list a format opens, using backend data for
 * one company. Rows are matched by their tvName text, and tapping a template creates a design from
 * it and opens the editor for result.
 */
package com.dorderio.app.fragments

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.template.Templates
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    @Before
    fun setUp() = runBlocking {
        // The Picasso provider is created before the backend starts, since the lists load images
        // through it.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("cee")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Covers only children currently laid out, not every adapter item; each child must have a
     * tvName or this throws.
     */
    private fun RecyclerView.texts(): List<String> = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Clicks the first laid-out row whose name matches; throws NoSuchElementException if none
     * does.
     */
    private fun RecyclerView.click(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text.toString() == text }.performClick()

    @Test
    fun createTabListsTheFormatsAndATapShowsTheFormatsTemplates() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val create = Screen.CREATE.create() as Create
        activity.showFragment(create)
        awaitUi { create.view != null && "Instagram post" in create.recyclerView.texts() }
        // Section headers and formats come in one list: "Social media" and "Print" are followed by
        // their formats.
        assertEquals(listOf("Social media", "Instagram post", "Instagram story", "Print", "A4", "Flyer"), create.recyclerView.texts())

        create.recyclerView.click("Instagram post")
        // as? is needed because the container still holds Create until the transaction runs.
        awaitUi { (activity.supportFragmentManager.findFragmentById(R.id.container) as? Templates)?.view != null }
        val templates = activity.supportFragmentManager.findFragmentById(R.id.container) as Templates
        awaitUi { templates.recyclerView.texts() == listOf("Summer sale", "New arrivals") }
    }

    @Test
    fun pickingATemplateCreatesADesignFromItAndOpensTheEditor() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // fetchFormats fills the repository, and the format is then taken from getFormats by its
        // key "A4".
        val format = runBlocking { Dorderio.formatsRepository.fetchFormats() }.let { Dorderio.formatsRepository.getFormats().first { it.key == "A4" } }
        // The template list gets the format as JSON under argLayoutFormat.
        val templates = (Screen.TEMPLATES.create() as Templates).withArgs("argLayoutFormat" to format.toJson())
        activity.showFragment(templates)
        awaitUi { templates.view != null && templates.recyclerView.texts() == listOf("Business letter") }

        templates.recyclerView.click("Business letter")
        // The editor is started for a result, so the for-result queue is watched.
        awaitUi { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val designs = activeCompanyDesigns()
        // Picking a template made exactly one design.
        assertEquals(1, designs.length())
        val design = designs.getJSONObject(0)
        // The design records its template and format ids and takes the template's name and its two
        // pages.
        assertEquals(104L, design.getLong("template"))
        assertEquals(3L, design.getLong("format"))
        assertEquals("Business letter", design.getString("name"))
        assertEquals(2, design.getJSONArray("pages").length())

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DesignEditorActivity::class.java.name, started.intent.component!!.className)
        // The editor is opened by the design's encoded_id, not its numeric id.
        assertEquals(design.getString("encoded_id"), started.intent.getStringExtra("argProjectId"))
    }
}

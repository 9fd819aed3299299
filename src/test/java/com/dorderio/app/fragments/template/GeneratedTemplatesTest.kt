/*
 * Checks that the generated templates screen, opened for the INSTAGRAM_POST format, shows a single
 * template whose cached page carries the brand kit's headline and font. Setup signs in, loads the
 * formats and posts a font and a headline content under the current user's brand path. The test
 * then reads the single item, its cached file and the shared fonts CSS file.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Template
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgument
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A format's generated templates: the placeholder generator's stand-in fills the template with the user's brand kit. */
@RunWith(RobolectricTestRunner::class)
class GeneratedTemplatesTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("gen")
        // The formats are fetched here because the test reads them later through getFormats
        // without fetching.
        Dorderio.formatsRepository.fetchFormats()
        val kit = "brand/companies/$currentUserId"
        Dorderio.repository.execute<JSONObject>("$kit/fonts", JSONObject("""{"data": {"family": "Kit Sans", "variants": [{"name": "regular", "url": "fonts/kit.ttf"}]}}""").toRequestBody())
        Dorderio.repository.execute<JSONObject>("$kit/contents", JSONObject("""{"data": {"type": "headline", "content": "Big sale"}}""").toRequestBody())
        // Ends the block with Unit so setUp returns no value, as JUnit expects of a @Before
        // method.
        Unit
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun showsTheFormatsTemplatesFilledWithTheBrandKit() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val format = Dorderio.formatsRepository.getFormats().first { it.key == "INSTAGRAM_POST" }
        // The chosen format reaches the screen as a JSON string argument.
        val screen = Screen.GENERATED_TEMPLATES.create().withArgument("argLayoutFormat" to toJsonString(format)) as GeneratedTemplates
        activity.showFragment(screen)
        awaitUi { screen.items.isNotEmpty() }
        val template = screen.items.single() as Template
        // The single item must carry the expected id.
        assertEquals(102L, template.id)
        val page = template.cachedFile()!!.readText()
        // The page must contain the posted headline and font family, and the fonts CSS must name
        // the family too; the page text is used as the failure message.
        assertTrue(page, "Big sale" in page && "font-family=\"Kit Sans\"" in page && Template.svgFontsCssFile().readText().contains("Kit Sans"))
    }
}

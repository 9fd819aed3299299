/*
 * Checks the suggestions of the Formats screen opened on the "SOCIAL" item. For the query "insta"
 * it must offer each matching format followed by its section name in parentheses. The list must
 * end with one entry that searches the query in all templates and submits as a button query.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.Search
import com.dorderio.core.util.withArgs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The formats' search (SearchableTemplates): it suggests the stand-in's formats that match, each with its campaign, and a search in all templates. */
@RunWith(RobolectricTestRunner::class)
class TemplatesSearchTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("tsearch") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theSearchSuggestsMatchingFormatsAndASearchInAllTemplates() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // withArgs puts "SOCIAL" under the "item" key, and the list is awaited non-empty before
        // any suggestion is asked for.
        val formats = Screen.FORMATS.create().withArgs("item" to "SOCIAL") as Formats
        activity.showFragment(formats)
        awaitUi { formats.items.isNotEmpty() }

        val suggestions = formats.getSuggestions("insta")
        assertEquals(
            listOf("Instagram post (Social media)", "Instagram story (Social media)", "Search 'insta' in all templates"),
            suggestions.map { it.toString() }
        )
        // Only the last entry, the search in all templates, is checked for how it submits.
        assertEquals(Search.Submit.QUERY_FROM_BUTTON, formats.getSubmitForSuggestion(suggestions.last()))
    }
}

/*
 * Opens the design editor's tabbed text picker in two flows: placing a heading from the text
 * banner tab, and searching the Mls tab of a company set up with Mls fields. Both tests start the
 * backend through startBackendStandIn, sign up a user whose address System.nanoTime makes unique,
 * and open a new design. The picker is shown over the editor with showFontScreen and found among
 * the editor's fragments once the main looper is idled. tearDown signs out and stops the backend.
 */
package com.dorderio.app.fragments.editor

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.Mls
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tabbed text picker over the design editor: its Text tab's heading is placed on the page. */
@RunWith(RobolectricTestRunner::class)
class TextPickerTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aTappedHeadingIsPlacedOnThePage() {
        startBackendStandIn()
        runBlocking { signUpAndSignIn("tp${System.nanoTime()}@example.com"); createActiveCompany() }
        val editor = openDesignEditor(runBlocking { createDesign("Flyer") }.getLong("id").toString())
        awaitUi { editor.project != null }

        editor.showFontScreen(Screen.PULL_OUT_TEXT_PICKER.create())
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one tabs fragment, so showing the picker twice would fail
        // here.
        val tabs = editor.supportFragmentManager.fragments.filterIsInstance<TextPickerTabsFragment>().single()
        // The banner tab is a child fragment of the tabs and fills its three items after it
        // appears, so the wait is on the child fragments and not on the tabs.
        awaitUi { tabs.childFragmentManager.fragments.any { it is TextBannerPicker && it.items.size == 3 } }
        val banners = tabs.childFragmentManager.fragments.filterIsInstance<TextBannerPicker>().single()

        // onItemClick is called directly instead of through a row view, so no layout is needed.
        // The idle lets the editor send the resulting script before it is read.
        banners.onItemClick(banners.recyclerView, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("AppBridge.design.create(\"text\", ") && js.contains("Add a heading"))
    }

    @Test
    fun anMlsSearchListsTheFeedsListingsAndOpensOne() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
        runBlocking {
            signUpAndSignIn("mls${System.nanoTime()}@example.com")
            // The company carries Mls settings with one search type keyed city. It is made active
            // from the created company that the server returns.
            val company = JSONObject().put("name", "Homes").put("mls", "demo").put("mls_ids", JSONArray().put("demo"))
                .put("mls_search_types", JSONObject().put("city", "mls.city:Boston"))
            setActiveCompany(Dorderio.repository.execute<JSONObject>("brand/companies", company.toRequestBody()).data!!)
        }
        val editor = openDesignEditor(runBlocking { createDesign("Flyer") }.getLong("id").toString())
        awaitUi { editor.project != null }

        editor.showFontScreen(Screen.PULL_OUT_TEXT_PICKER.create())
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = editor.supportFragmentManager.fragments.filterIsInstance<TextPickerTabsFragment>().single()
        awaitUi { tabs.childFragmentManager.fragments.any { it is Mls && it.isVisibleToUser } }
        val mls = tabs.childFragmentManager.fragments.filterIsInstance<Mls>().single()

        // The search string reaches the Mls tab as a cmdNewSearchString event sent on the bus, not
        // through any view.
        Event("cmdNewSearchString", "boston", id = 1).send()
        awaitUi { mls.items.size == 2 }
        // Of the two results, index 1 is the street listing. Opening that same index must add an
        // MlsTextPicker whose list has one header.
        assertEquals("48 Beacon Street Boston", mls.items[1].title)

        mls.onItemClick(mls.recyclerView, 1)
        awaitUi { mls.childFragmentManager.fragments.any { it is MlsTextPicker && it.headerViewCount == 1 } }
    }
}

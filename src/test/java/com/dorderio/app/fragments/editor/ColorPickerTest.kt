/*
 * Tests the design editor's colour panel in two ways. A colour saved to the company's brand kit
 * must appear among the panel items; tapping it must send a design.set call with that fill for the
 * selected element, mark the design edited, and put the colour first as a recent colour. A fill
 * found in the page the editor reports must appear as a design colour. setUp signs in before each
 * test, and each test creates an active company and a design and opens the editor before acting.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The design editor's colour panel. */
@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("colors") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theColourPanelListsTheBrandKitsColoursAndAPickedOneFillsTheSelectedElement() {
        val designId = runBlocking {
            createActiveCompany()
            // The brand kit colour is posted through the app's repository to the colour asset
            // path, so the panel has to read it back from the server.
            Dorderio.repository.request(BrandKitAssetType.COLOR.apiPath(true), newJsonObject().put("type", "color")
                .put("data", newJsonObject().put("name", "Brand red").put("color", "#C0392B")).toRequestBody())
            val page = JSONObject().put("id", 501).put("width", 1080).put("height", 1080)
            createDesign("Poster", JSONArray().put(page)).getLong("id")
        }
        // The editor loads its project asynchronously, so the panel is opened only once project is
        // set.
        val editor = openDesignEditor(designId.toString()).also { editor -> awaitUi { editor.project != null } }
        // The page answers a placed element with its id, and the editor selects it.
        editor.onElementPlaced("e1")

        // With addToBackStack false, the panel goes into R.id.container without a back stack
        // entry.
        editor.showFragment(Screen.PULL_OUT_COLOR_PICKER.create(), addToBackStack = false)
        awaitUi { editor.supportFragmentManager.findFragmentById(R.id.container) is PullOutColorPicker }
        val panel = editor.supportFragmentManager.findFragmentById(R.id.container) as PullOutColorPicker
        // Items are looked up by ColorItem equality: the same colour typed COMPANY_ASSETS is the
        // brand kit entry, while the same colour typed RECENT is a different item.
        val brandRed = PullOutColorPicker.ColorItem(Color.parseColor("#C0392B"), ColorsType.COMPANY_ASSETS)
        awaitUi { brandRed in panel.items }

        // Measuring and laying out at 1080 by 4000 makes the recycler bind rows, so
        // findViewHolderForAdapterPosition can return the brand red row; the !! fails the test if
        // that row was not bound.
        panel.recyclerView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }.findViewHolderForAdapterPosition(panel.items.indexOf(brandRed))!!.itemView.performClick()
        // The WebView's last script is polled until it carries the picked hex value.
        awaitUi { shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript?.contains("#C0392B") == true }
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        // The script itself is the assertion message, so a failure shows what was sent.
        assertTrue(js, js.contains("design.set(\"e1\"") && js.contains("\"fill\":\"#C0392B\"") && editor.designEdited)
        // The picked colour is offered first among the recent colours.
        awaitUi { panel.items.first() == PullOutColorPicker.ColorItem(Color.parseColor("#C0392B"), ColorsType.RECENT) }
    }

    /** The panel asks the editor for the design's colours and lists them. */
    @Test
    fun theColourPanelListsTheDesignsColours() {
        // The page is created with only its id; its elements reach the editor below through
        // onPageChanged.
        val designId = runBlocking { createActiveCompany(); createDesign("Poster", JSONArray().put(JSONObject().put("id", 501))).getLong("id") }
        val editor = openDesignEditor(designId.toString()).also { editor -> awaitUi { editor.project != null } }
        // Reports the page with one element, e1, filled #2E86C1, which the panel must list as a
        // DESIGN colour.
        editor.onPageChanged(JSONObject().put("id", 501).put("elements", JSONArray().put(JSONObject().put("id", "e1").put("fill", "#2E86C1"))))

        editor.showFragment(Screen.PULL_OUT_COLOR_PICKER.create(), addToBackStack = false)
        val blue = PullOutColorPicker.ColorItem(Color.parseColor("#2E86C1"), ColorsType.DESIGN)
        // The panel is not awaited separately; the as? cast and the == true comparison keep the
        // wait false until the panel exists and has loaded the colour.
        awaitUi { (editor.supportFragmentManager.findFragmentById(R.id.container) as? PullOutColorPicker)?.items?.contains(blue) == true }
    }
}

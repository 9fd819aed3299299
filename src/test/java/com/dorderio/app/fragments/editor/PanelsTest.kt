package com.dorderio.app.fragments.editor

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.BottomBarActionListener
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The design editor's element panels, opened from its bars as a user opens them. */
@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    @Before
    fun setUp() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("panels") }
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun openEditorOnNewDesign() = openDesignEditor(runBlocking {
        createActiveCompany()
        val page = JSONObject().put("id", 401).put("width", 1080).put("height", 1080)
        Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs",
            newJsonObject().put("title", "Flyer").put("pages", JSONArray().put(page)).toRequestBody()).data!!
    }.getLong("id").toString()).also { editor -> awaitUi { editor.project != null } }

    @Test
    fun theElementsActionShowsTheShapesAndATappedShapeIsPlacedOnThePage() {
        val editor = openEditorOnNewDesign()
        BottomBarActionListener(editor)(EditorBottomBarAction.ELEMENTS)
        val panel = editor.supportFragmentManager.findFragmentById(R.id.container) as ShapePicker
        // The first page of the shape library is its basic shapes, served by the app's server.
        awaitUi { panel.items.size >= 4 }
        val list = panel.recyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.contains("design.create(\"shape\"") && js.contains("M0 0 H300 V300 H0 Z") && js.contains("\"position\""))

        BottomBarActionListener(editor)(EditorBottomBarAction.ELEMENTS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, editor.supportFragmentManager.findFragmentById(R.id.container))
    }
}

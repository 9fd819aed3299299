/*
 * Walks the design editor. A one-page design is opened by id, and the bottom bar's page count is
 * checked. The QR action is then sent twice through BottomBarActionListener. The first call puts a
 * QrCode fragment into the qrCodeContainer. The second call removes it, which is checked after the
 * main looper idles.
 */
package com.dorderio.app.activity.main

import android.os.Looper
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.QrCode
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Controls found doing nothing while walking the app, as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class WalkTest {
    @Before
    fun setUp() {
        // Picasso's content provider is created before the editor loads page images.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("walk") }
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theEditorCountsThePagesAndItsQrCodeActionShowsTheQrCodeMakerUntilASecondTap() {
        // The company comes before the design. The design's id is passed as a string, and the
        // editor is used only after its project loads.
        val editor = openDesignEditor(runBlocking {
            createActiveCompany()
            createDesign("Menu", JSONArray().put(JSONObject().put("id", 1)))
        }.getLong("id").toString()).also { editor -> awaitUi { editor.project != null } }
        // The bottom bar's Pages action counts the design's pages.
        assertEquals(1, editor.bottomBarState.value.pagesAmount)

        // A fresh listener for each call acts on the same editor, so the toggle depends on the
        // editor's fragments.
        BottomBarActionListener(editor)(EditorBottomBarAction.QR)
        // The cast throws if the container holds nothing or another fragment, failing the test.
        val maker = editor.supportFragmentManager.findFragmentById(R.id.qrCodeContainer) as QrCode
        awaitUi { maker.view != null }

        BottomBarActionListener(editor)(EditorBottomBarAction.QR)
        // The fragment removal is applied when the main looper idles, so the container is read
        // only after that.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, editor.supportFragmentManager.findFragmentById(R.id.qrCodeContainer))
    }
}

/*
 * Drives the design editor's shape panel and the images screen's element page, then checks the
 * script sent to the editor's WebView and the brand kit the server stores. setUp creates Picasso's
 * content provider before any list loads images, then signs in under the "panels" name; tearDown
 * signs out and stops the backend, so each test starts signed in with a new account.
 * openEditorOnNewDesign creates an active company and a one-page design, opens it, and waits for
 * the editor's project before returning the editor. The shape test opens and closes the panel
 * through the same bottom-bar action, and the elements test listens on the default EventBus for
 * the pick.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.DiscoverImages
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity
import de.greenrobot.event.EventBus
import com.dorderio.app.activity.main.BottomBarActionListener
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

    /**
     * The company is created before the design, and the design holds one 1080 by 1080 page with id
     * 401. The design's numeric id from the server's reply is passed to the editor as a string.
     */
    private fun openEditorOnNewDesign() = openDesignEditor(runBlocking {
        createActiveCompany()
        val page = JSONObject().put("id", 401).put("width", 1080).put("height", 1080)
        createDesign("Flyer", JSONArray().put(page))
    }.getLong("id").toString()).also { editor -> awaitUi { editor.project != null } }

    @Test
    fun theElementsActionShowsTheShapesAndATappedShapeIsPlacedOnThePage() {
        val editor = openEditorOnNewDesign()
        // Invoking the listener with ELEMENTS does what a bottom-bar tap does: it puts a
        // ShapePicker in R.id.container, and the cast throws if any other panel opens there.
        BottomBarActionListener(editor)(EditorBottomBarAction.ELEMENTS)
        val panel = editor.supportFragmentManager.findFragmentById(R.id.container) as ShapePicker
        // The first page of the shape library is its basic shapes, served by the app's server.
        awaitUi { panel.items.size >= 4 }
        // Robolectric does not lay out views by itself, so the list is measured and laid out by
        // hand to create its first row before the click. measure(0, 0) passes unspecified specs.
        val list = panel.recyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        // The tap is checked through the last script the WebView evaluated. It must create a shape
        // that has the served path data and a position.
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.contains("design.create(\"shape\"") && js.contains("M0 0 H300 V300 H0 Z") && js.contains("\"position\""))

        // A second ELEMENTS action closes the panel. The main looper is idled so the fragment
        // removal commits before the container is checked for emptiness.
        BottomBarActionListener(editor)(EditorBottomBarAction.ELEMENTS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, editor.supportFragmentManager.findFragmentById(R.id.container))
    }

    @Test
    fun theImagesTabsElementsPageListsTheMarketplacesVectorsAndAPickedFreeOneBecomesABrandKitAsset() {
        val picked = mutableListOf<Event>()
        // EventBus finds onEventMainThread on this anonymous object by its method name, which is
        // why the method stays despite the unused warning. Only cmdBrandKitElementSelected events
        // are kept.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                if (event.command == "cmdBrandKitElementSelected") picked += event
            }
        }
        EventBus.getDefault().register(listener)
        // The finally block unregisters the listener from the default bus even when an assertion
        // fails, so later tests do not deliver events to it.
        try {
            // The images screen is shown in a bare ContainerActivity, without the editor. The
            // element picker is one of its pages and is selected by the position of its screen.
            val discover = Screen.IMAGES.create() as DiscoverImages
            Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(discover)
            awaitUi { discover.view != null }
            discover.selectPage(discover.getPositionOf(Screen.ONLINE_ELEMENT_PICKER))
            awaitUi { discover.childFragmentManager.fragments.any { it is OnlineElementPicker && it.view != null } }
            val elements = discover.childFragmentManager.fragments.filterIsInstance<OnlineElementPicker>().first()
            // The items must equal exactly these two descriptions in this order, so the elements
            // feed has to serve the star badge first.
            awaitUi { elements.items.map { (it as com.dorderio.app.model.EditorElement).description } == listOf("Star badge", "Ribbon banner") }

            // The list gets exact 1080 by 1920 specs and a layout of the same size, so that
            // adapter position 0 has a view holder to click.
            elements.recyclerView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // The stock licence is accepted once; the free vector is licensed into the kit and handed back.
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Once the event arrives, the first image in the server's brand kit must carry the
            // picked vector's name, which shows that the vector was stored and not only announced.
            awaitUi { picked.isNotEmpty() }
            val images = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.IMAGE.apiPath(false)).data!! }
            assertEquals("Star badge", images.getJSONObject(0).getJSONObject("data").getString("name"))
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }
}

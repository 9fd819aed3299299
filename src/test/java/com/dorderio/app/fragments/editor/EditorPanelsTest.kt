/*
 * Tests editor pull-out panels, each opened through its Screen value in a ContainerActivity or in
 * the design editor. Each panel is checked through the events it posts on the default EventBus and
 * through the views it shows. setUp registers a listener that records each Event it receives in
 * posted, and tearDown unregisters it, so last(command) finds the latest event of one kind within
 * a test. The pages and history tests start a backend themselves and stop it in a finally block,
 * because setUp starts none.
 */
package com.dorderio.app.fragments.editor

import android.Manifest
import android.os.Looper
import android.graphics.Color
import android.view.View
import androidx.cardview.widget.CardView
import android.webkit.WebView
import com.dorderio.app.activity.main.BottomBarActionListener
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import com.dorderio.app.Screen
import com.dorderio.app.Dorderio
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toRequestBody
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.setArg
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** The editor's pull-out panels, opened through their Screen values as the editor opens them. */
@RunWith(RobolectricTestRunner::class)
class EditorPanelsTest {
    /**
     * JUnit makes a new test instance per test, so events never carry over from one test to the
     * next.
     */
    private val posted = mutableListOf<Event>()
    /**
     * EventBus finds onEventMainThread by its name through reflection, which is why it is marked
     * unused; this anonymous object is the subscriber that setUp registers.
     */
    private val listener = object {
        @Suppress("unused")
        fun onEventMainThread(event: Event) {
            posted += event
        }
    }

    @Before
    fun setUp() {
        // Robolectric starts no manifest provider; the app's Picasso comes from this one.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // Registration must come before open(), because the assertions right after open() expect
        // the panels' check events to be recorded already.
        EventBus.getDefault().register(listener)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(listener)

    /**
     * Builds the fragment with the pairs as its arguments bundle and shows it in a new
     * ContainerActivity. It then idles the main looper, so the view exists and start-up events are
     * posted before it returns.
     */
    private fun open(screen: Screen, vararg args: Pair<String, Any?>): ScreenFragment {
        val fragment = screen.create().apply { arguments = bundleOf(*args) }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * last throws NoSuchElementException when no event with that command was posted, so each call
     * also asserts that the event was sent.
     */
    private fun last(command: String) = posted.last { it.command == command }

    /** Signs a new user in to a new workspace and creates a design of [pages] there. */
    private suspend fun signedInDesign(pages: JSONArray): JSONObject {
        // nanoTime keeps each address distinct, so repeated sign-ups do not collide.
        val email = "hi${System.nanoTime()}@example.com"
        signUpAndSignIn(email)
        createActiveCompany()
        return createDesign("Flyer", pages)
    }

    /**
     * Replaces the shared awaitUi with one that advances the main looper's clock. It gives up
     * after 10 seconds without failing, leaving the next assertion to report the timeout.
     */
    private fun awaitUi(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The clock moves on as it waits, so that delayed work (Picasso's batched results) runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The sleep gives work on other threads, such as network calls, time to finish between
            // idles.
            Thread.sleep(20)
        }
    }

    @Test
    fun printStepsCheckTheOrderedPagesAndReportTheChoice() {
        // Both print steps read page ids from item.ids; the first id, 7, is the number each check
        // event carries.
        val order = """{"item":{"ids":[7,8]}}"""
        val bleed = open(Screen.PULL_OUT_PRINT_BLEED, "argPrintOrder" to order, "argPrintMirrorEdges" to false)
        assertEquals(7, last("cmdCheckBleed").number)
        assertEquals("Step 2 of 3", bleed.requireView().findViewById<TextView>(R.id.tvStep).text.toString())
        bleed.requireView().findViewById<CheckBox>(R.id.cbMirrorEdges).isChecked = true
        bleed.requireView().findViewById<Button>(R.id.bContinue).performClick()
        // The checkbox state reaches the editor as the Boolean data of cmdPrintBleedPicked: here
        // true, ticked by hand even though argPrintMirrorEdges was false.
        assertEquals(true, last("cmdPrintBleedPicked").data)

        val images = open(Screen.PULL_OUT_PRINT_IMAGES, "argPrintOrder" to order)
        assertEquals(7, last("cmdCheckImageQuality").number)
        // A finished check with value false turns the continue button into Fix, and one click on
        // it must post cmdPrintFixImages exactly once.
        Event("cmdCheckImageQualityFinished", value = false).post()
        val fix = images.requireView().findViewById<Button>(R.id.bContinue)
        assertEquals("Fix", fix.text.toString())
        fix.performClick()
        assertEquals(1, posted.count { it.command == "cmdPrintFixImages" })
    }

    @Test
    fun printProofIsAskedForAndEnabledByItsOrdersProof() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val proof = open(Screen.PULL_OUT_PRINT_PROOF, "argPrintOrder" to """{"id":5,"item":{"ids":[7]}}""")
        // Only checks that cmdCheckProof was posted; last throws otherwise.
        last("cmdCheckProof")
        val view = proof.requireView()
        val next = view.findViewById<Button>(R.id.bContinue)
        // The continue button stays disabled until a proof for order id 5 arrives; the proof for
        // id 6 below must leave it disabled.
        assertEquals(false, next.isEnabled)
        // A proof of another order changes nothing; this order's proof enables the step.
        Event("cmdPrintPdfDownloaded", data = PrintOrder().apply { id = 6 }, text = "/other.pdf").post()
        assertEquals(false, next.isEnabled)
        Event("cmdPrintPdfDownloaded", data = PrintOrder().apply { id = 5 }, text = "/proof.pdf").post()
        assertEquals(true, next.isEnabled)
    }

    @Test
    fun aLockedTextOffersItsOptionsAndSendsThePickedOne() {
        // setArg stores the content type as its ordinal, and the options go into the same
        // arguments bundle under argOptions.
        val picker = Screen.RESTRICTED_PICKER.create().apply {
            setArg(RestrictedContentType.text.ordinal)
            requireArguments().putStringArray("argOptions", arrayOf("Open house", "Just sold"))
        }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(picker)
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) uses unspecified specs, and the 1000 by 1000 layout binds both rows so
        // they can be read as child views.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("Open house", "Just sold"), rows.map { it.text.toString() })
        rows[1].performClick()
        // The picked row's text and the restricted type travel together on one cmdElementSelected
        // event.
        val picked = last("cmdElementSelected")
        assertEquals("Just sold", picked.text)
        assertEquals(RestrictedContentType.text, picked.type)
    }

    /**
     * Runs under Robolectric's native graphics mode, in which bitmaps are really decoded and drawn
     * while the page previews load.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePagesActionShowsTheDesignsPagesAndOpensTheTappedOneInTheEditor() {
        startBackendStandIn()
        // The backend is started inside the test, and the finally block stops it even when an
        // assertion fails.
        try {
            val page = { id: Int -> JSONObject().put("id", id).put("width", 1080).put("height", 1080) }
            val design = runBlocking { signedInDesign(JSONArray().put(page(301)).put(page(302))) }
            val editor = openDesignEditor(design.getLong("id").toString())
            awaitUi { editor.project != null }

            // BottomBarActionListener is invoked like a function with PAGES, as the bottom bar
            // does, and puts a PageOrder panel into R.id.container.
            BottomBarActionListener(editor)(EditorBottomBarAction.PAGES)
            val panel = editor.supportFragmentManager.findFragmentById(R.id.container) as PageOrder
            awaitUi { panel.items.size == 2 }
            val list = panel.recyclerView
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            // The first card starts selected, since the editor opens on the first page.
            assertEquals(true, list.getChildAt(0).isSelected)
            // The pages' previews, drawn by the server, replace the cards' loading colour.
            val card = list.getChildAt(1).findViewById<CardView>(R.id.cardView)
            // The wait ends once the second card turns transparent; the assertion after it fails
            // if the 10-second wait ran out first.
            awaitUi { card.cardBackgroundColor.defaultColor == Color.TRANSPARENT }
            assertEquals(Color.TRANSPARENT, card.cardBackgroundColor.defaultColor)
            list.getChildAt(1).performClick()
            // Tapping the second card makes page 2, counted from 1, current and sends a
            // select_page script naming page id 302.
            assertEquals(2, editor.currentPage)
            val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
            assertEquals(true, js.contains("select_page") && js.contains("302"))

            // The action tapped again closes the panel.
            BottomBarActionListener(editor)(EditorBottomBarAction.PAGES)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, editor.supportFragmentManager.findFragmentById(R.id.container))
        } finally {
            signOutAndStopBackend()
        }
    }

    @Test
    fun historyListsThePagesEarlierVersionsAndAppliesThePickedOne() {
        startBackendStandIn()
        try {
            val design = runBlocking {
                // Each PUT below replaces page 201's elements with a one-item array, [0] and then
                // [1]; execute is typed Any because its answer is not read.
                val design = signedInDesign(JSONArray().put(JSONObject().put("id", 201).put("width", 1080).put("height", 1080)))
                // Two saves of the page leave two earlier versions of it.
                repeat(2) { i ->
                    Dorderio.repository.execute<Any>("business/projects/${design.getLong("id")}/pages/201",
                        JSONObject().put("elements", JSONArray().put(i)).toString().toRequestBody(), method = MethodType.PUT)
                }
                design
            }
            // The design JSON goes in as a string, and argEditorCurrentPage 1 names the design's
            // only page.
            val history = open(Screen.PULL_OUT_HISTORY, "argProject" to design.toString(), "argEditorCurrentPage" to 1)
            val list = history.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // Waits for at least two versions in the adapter; the 1000 by 2000 layout then binds
            // them, and exactly two rows are expected.
            awaitUi { (list.adapter?.itemCount ?: 0) >= 2 }
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            assertEquals(2, list.childCount)
            // Newest first: the version the second save left comes before the first one's.
            val versions = (history as PullOutHistory).items
            // Newest first is checked as the larger versionId coming first.
            assertEquals(true, versions[0].versionId > versions[1].versionId)
            list.getChildAt(1).performClick()
            // Tapping the older row must post cmdApplyVersion with that version's id as its data.
            assertEquals(versions[1].versionId, last("cmdApplyVersion").data)
        } finally {
            signOutAndStopBackend()
        }
    }
}

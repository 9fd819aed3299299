package com.dorderio.app.fragments

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.pdf.R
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
import com.squareup.picasso.PicassoProvider
import com.dorderio.app.activity.main.BottomBarActionListener
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The editor's pages panel: a page moved and a page deleted there are moved and deleted in the stand-in's design. */
@RunWith(RobolectricTestRunner::class)
class PageOrderTest {
    /**
     * Set in setUp and read by storedPageIds and the test, so it is assigned before either runs.
     */
    private lateinit var designId: String

    @Before
    fun setUp() = runBlocking {
        // Robolectric starts no manifest provider; the app's Picasso comes from this one.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
        signUpAndSignIn("po${System.nanoTime()}@example.com")
        createActiveCompany()
        val pages = JSONArray()
        // Page ids 101, 102 and 103 in that order, so each move or delete has a known expected
        // list.
        for (id in 101..103) pages.put(JSONObject().put("id", id).put("width", 1080).put("height", 1080))
        designId = createDesign("Poster", pages).getLong("id").toString()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun storedPageIds(): List<Long> = runBlocking {
        // The pages come back in stored order; data!! fails the call when the answer carries no
        // data.
        val pages = Dorderio.repository.execute<JSONArray>("business/projects/$designId/pages").data!!
        (0 until pages.length()).map { pages.getJSONObject(it).getLong("id") }
    }

    @Test
    fun thePagesPanelMovesAndDeletesPages() {
        // Online as the system sees it: its network has validated internet access.
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The capabilities are set before the editor opens, so the network is already online when
        // it starts.
        val editor = openDesignEditor(designId)
        awaitUi { editor.project != null }
        shadowOf(Looper.getMainLooper()).idle()

        BottomBarActionListener(editor)(EditorBottomBarAction.PAGES)
        val order = editor.supportFragmentManager.findFragmentById(R.id.container) as PageOrder
        // The design editor hands the panel its template's restrictions (OpenPullOutPageOrder).
        assertEquals(editor.restrictions.toString(), order.requireArguments().getString("argRestrictions"))
        awaitUi { order.items.size == 3 }
        // Measuring and laying out in a 1000x1000 box makes the list create its rows; getChildAt
        // below needs them.
        order.recyclerView.run { measure(0, 0); layout(0, 0, 1000, 1000) }

        // The first page dropped last: the stand-in's design and the editor's have the new order.
        order.movePage(0, 2)
        awaitUi { storedPageIds() == listOf(102L, 103L, 101L) && editor.project!!.pages.map { it.id } == listOf(102L, 103L, 101L) }

        // A long press on the first page offers to delete it.
        order.recyclerView.run { measure(0, 0); layout(0, 0, 1000, 1000) }
        // After the move, child 0 is page 102.
        order.recyclerView.getChildAt(0).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting 102 from [102, 103, 101] leaves [103, 101] stored and two rows in the panel.
        awaitUi { storedPageIds() == listOf(103L, 101L) && order.items.size == 2 }
        // The editor's project is waited on separately, then its order is checked.
        awaitUi { editor.project!!.pages.size == 2 }
        assertEquals(listOf(103L, 101L), editor.project!!.pages.map { it.id })
    }
}

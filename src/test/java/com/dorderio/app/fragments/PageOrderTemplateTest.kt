package com.dorderio.app.fragments

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.BottomBarActionListener
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The pages panel's Change template (PageOrderClickListener, PageOrderOnPageChangeTemplateConfirm) opens the template picker for the page. */
@RunWith(RobolectricTestRunner::class)
class PageOrderTemplateTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun thePanelsChangeTemplateOpensThePickerForThePage() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
        val designId = runBlocking {
            // The nanoTime suffix gives each run its own address, so sign-up never meets an
            // existing account.
            signUpAndSignIn("pot${System.nanoTime()}@example.com")
            createActiveCompany()
            val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080))
            // Kept as a String because the picker's argProject extra is compared as one below.
            createDesign("Poster", pages).getLong("id").toString()
        }
        // A workspace design made from a restricted template.
        val editor = openDesignEditor(designId, "argTemplate" to JSONObject().put("id", 101).put("name", "Summer sale").toString())
        awaitUi { editor.project != null }
        BottomBarActionListener(editor)(EditorBottomBarAction.PAGES)
        val order = editor.supportFragmentManager.findFragmentById(R.id.container) as PageOrder
        awaitUi { order.items.size == 1 }
        assertTrue(order.tvChangeTemplate!!.isSelected)

        order.tvChangeTemplate!!.performClick()
        // Idling lets the click's dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work queued by the confirm, so any activity it starts is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(PickTemplateActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(designId, pick.intent.getStringExtra("argProject"))
        assertEquals(PickTemplateFlow.EDITOR_CHANGE_TEMPLATE, pick.intent.getSerializableExtra("argPickTemplateFlowType"))
        // Index 0 is the only page's position; the -1 default would show up if the extra were
        // missing.
        assertEquals(0, pick.intent.getIntExtra("index", -1))
    }
}

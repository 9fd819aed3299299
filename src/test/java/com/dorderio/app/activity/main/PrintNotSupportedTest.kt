/*
 * Starts a backend session and creates a design on it with one millimetre page and one pixel page.
 * It then opens OrderPrintActivity on that design and presses the notice's positive button. The
 * design is created on the backend, not passed inline, because the auto fix's copy is afterwards
 * found among the active company's designs by the id in the new order's intent. The test then
 * checks that the copy holds only page 301 and that the new order prints only index 0.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.createDesign
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A page the printer can't take (sized in pixels) shows the not-supported notice; its auto fix orders a copy without it. */
@RunWith(RobolectricTestRunner::class)
class PrintNotSupportedTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aPixelPageShowsTheNoticeAndAutoFixOrdersACopyWithoutIt() {
        val design = runBlocking {
            // Outside a company workspace: the notice offers Auto fix (a workspace offers writing to support).
            startBackendSignedIn("notsupported")
            // Page 301 is 210×297 mm. Page 302 is 1080×1080 px and is the only page that should
            // raise the notice.
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 301).put("unit", "mm").put("width", 210).put("height", 297))
                .put(JSONObject().put("id", 302).put("unit", "px").put("width", 1080).put("height", 1080)))
        }
        // The design travels to the activity as a JSON string under argProject.
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(OrderPrintActivity::class.java, "argProject" to design.toString())
        val activity = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()

        val notice = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(notice.isShowing)
        // Only the start of the message is compared, so the rest of its wording can change.
        assertTrue(notice.findViewById<android.widget.TextView>(android.R.id.message)!!.text.startsWith("At least one of your selected pages is sized in pixels"))
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // peek leaves the recorded intent in place so the next line can take it. The loop keeps
        // the main looper running until one appears.
        runMainLooperUntil(null) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val order = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(OrderPrintActivity::class.java.name, order.component!!.className)
        // The copy has a single page, so its order prints index 0 only.
        assertArrayEquals(intArrayOf(0), order.getIntArrayExtra("argPrintPages"))
        // single() fails if no design, or more than one, carries the id named in argProject.
        val copy = (0 until activeCompanyDesigns().length()).map { activeCompanyDesigns().getJSONObject(it) }.single { it.getString("id") == order.getStringExtra("argProject") }
        assertEquals(301, copy.getJSONArray("pages").getJSONObject(0).getInt("id"))
        assertEquals(1, copy.getJSONArray("pages").length())
    }
}

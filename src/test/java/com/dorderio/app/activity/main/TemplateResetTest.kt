/*
 * Checks that TemplateInfoReceiver, given template info with id 7 while EdgelessEditorActivity
 * shows a one-page design, starts PickTemplateActivity for a result. The design is created with a
 * single page, id 811, 1080 by 1080. The editor is opened by design id and awaited until its
 * project loads. The started intent must carry request code 9100, page index 0 and the received
 * info as the restricted template JSON.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.util.newIntentForClass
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The layers editor's template reset: the page's template info opens the template picker for the current page. */
@RunWith(RobolectricTestRunner::class)
class TemplateResetTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("edgeless-reset") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun templateInfoOpensThePickerForTheCurrentPage() {
        val designId = runBlocking {
            createActiveCompany()
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 811).put("width", 1080).put("height", 1080))).getLong("id")
        }
        // newIntentForClass gets the design id as a string extra under argProjectId.
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        // The project loads asynchronously. The receiver is called only once it is present.
        awaitUi { editor.project != null }

        // Only the id is given. The test then checks that this id comes back in the picker's
        // extras.
        TemplateInfoReceiver(editor).onTemplateInfoReceived(JSONObject().put("id", 7))
        // The receiver is expected to have started the picker for a result, which Robolectric
        // records here.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(PickTemplateActivity::class.java.name, started.intent.component?.className)
        assertEquals(9100, started.requestCode)
        // Index 0 is the design's only page, which is current when the editor opens.
        assertEquals(0, started.intent.getIntExtra("index", -1))
        // The restricted template travels as a JSON string, so it is parsed before its id is
        // checked.
        assertEquals(7, JSONObject(started.intent.getStringExtra("argRestrictedTemplate")!!).getInt("id"))
    }
}

/*
 * Tests FormatSelectionActivity opened for the px unit against a backend that has a signed-in user
 * and an active company before each test. The first test reads the listed items, clicks a format
 * and checks the intent started for the template picker. It then sends a custom size as a
 * cmdFormatSelected event and reads the new design back from the server by the id passed to the
 * editor. The second test switches to a company id the server doesn't know and expects an error
 * dialog with the progress indicator hidden.
 */
package com.dorderio.app.activity

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.createActiveCompany
import com.dorderio.app.goOnline
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.setActiveCompanyId
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The format list, a format's templates, and a blank design of a custom size. */
@RunWith(RobolectricTestRunner::class)
class FormatSelectionTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("fs")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Runs the main looper until done holds, passing null as runMainLooperUntil's first argument.
     */
    private fun awaitUi(done: () -> Boolean) = runMainLooperUntil(null, done)

    @Test
    fun listsTheFormatsOfTheUnitsAndCreatesABlankDesignOfACustomSize() {
        val app = RuntimeEnvironment.getApplication()
        // Passing only "px" as EXTRA_UNITS limits the list to px formats.
        val intent = app.newIntentForClass(FormatSelectionActivity::class.java, FormatSelectionActivity.EXTRA_UNITS to arrayOf("px"))
        val activity = Robolectric.buildActivity(FormatSelectionActivity::class.java, intent).setup().get()
        // More than one item means the category row and at least one format have loaded.
        awaitUi { activity.items.size > 1 }

        // Only the px formats, under their category (a workspace's list has no custom-size entry).
        assertEquals(listOf("Social media", "Instagram post", "Instagram story"), activity.items.map { it.name })

        // A format opens its templates.
        activity.onItemClick(activity.recyclerView, 1)
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // takes the latest one off that record.
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(PickTemplateActivity::class.java.name, picker.component!!.className)
        // The format reaches the picker serialised as a string extra, which includes the format's
        // id.
        assertTrue(picker.getStringExtra("argLayoutFormat")!!.contains("INSTAGRAM_POST"))

        // A custom size, as the custom-size dialog sends it, becomes a new design opened in the editor.
        Event("cmdFormatSelected", id = activity.hashCode(), data = LayoutFormat().apply { width = 800f; height = 600f; unit = "px"; custom = true }).send()
        awaitUi { shadowOf(activity).peekNextStartedActivity() != null }
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)
        // After opening the editor, the selection screen finishes itself.
        assertTrue(activity.isFinishing)

        val design = runBlocking {
            // Reads the design back under the active company, using the id handed to the editor in
            // argProjectId.
            Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/${editor.getStringExtra("argProjectId")}").data!!
        }
        assertEquals(800, design.getJSONObject("custom_format").getInt("width"))
        assertEquals("px", design.getJSONObject("custom_format").getString("unit"))
    }

    @Test
    fun aRefusedCreateShowsTheSupportDialogWithoutTheProgress() {
        goOnline()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.newIntentForClass(FormatSelectionActivity::class.java, FormatSelectionActivity.EXTRA_UNITS to arrayOf("px"))
        val activity = Robolectric.buildActivity(FormatSelectionActivity::class.java, intent).setup().get()
        awaitUi { activity.items.size > 1 }

        // A workspace the server doesn't know: the create is refused.
        setActiveCompanyId(999_999L, true)
        Event("cmdFormatSelected", id = activity.hashCode(), data = LayoutFormat().apply { width = 800f; height = 600f; unit = "px"; custom = true }).send()
        // The cast with as? makes the wait simply keep going while the latest dialog is missing or
        // isn't an AlertDialog.
        awaitUi { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Could not create") == true }
        // The failure must also hide the progress indicator, not just show the dialog.
        assertFalse(activity.isProgressShowing())
    }
}

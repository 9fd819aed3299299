/*
 * Tests the custom size dialog on the format list, where typed sizes are checked against a
 * per-unit minimum. A valid size creates a design and starts the editor on it; a too-small size
 * leaves an error on the field and starts nothing. openDialog builds the format list limited to
 * px, waits for its items, and shows the dialog with unit px. idle() pumps the main looper while
 * background work completes.
 */
package com.dorderio.app.fragments

import android.os.Looper
import android.widget.EditText
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.createActiveCompany
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.textInputLayout
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The custom size dialog (FormatCreator) that the format list opens. */
@RunWith(RobolectricTestRunner::class)
class CreateMoreTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("cm")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Advances the main looper in 50 ms steps with 20 ms real sleeps until done() holds or 10 s
     * pass; the default done() is true, so idle() runs exactly one step.
     */
    private fun idle(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < end)
    }

    /** The format list with the custom size dialog open on it, as its custom entry opens it (px first). */
    private fun openDialog(): Pair<FormatSelectionActivity, android.view.View> {
        val app = RuntimeEnvironment.getApplication()
        // The list is limited to the px unit.
        val intent = app.newIntentForClass(FormatSelectionActivity::class.java, FormatSelectionActivity.EXTRA_UNITS to arrayOf("px"))
        val activity = Robolectric.buildActivity(FormatSelectionActivity::class.java, intent).setup().get()
        // More than one item means the formats have loaded, not just a single initial entry.
        idle { activity.items.size > 1 }
        val dialog = DialogScreen.CUSTOM_FORMAT.create().withArgs("UNIT" to "px")
        activity.showDialog(dialog)
        // The dialog is usable only once its view exists, and that view is returned with the
        // activity.
        idle { dialog.view != null }
        return activity to dialog.view!!
    }

    @Test
    fun aSizeTypedInTheCustomSizeDialogBecomesANewDesignOpenedInTheEditor() {
        val (activity, view) = openDialog()
        view.findViewById<EditText>(R.id.etWidth).setText("800")
        view.findViewById<EditText>(R.id.etHeight).setText("600")
        view.findViewById<android.view.View>(R.id.bCreate).performClick()

        // Peeks first, so the wait does not consume the started Intent that the next line reads.
        idle { shadowOf(activity).peekNextStartedActivity() != null }
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)
        // The editor's argProjectId is used to fetch the new design from the active company.
        val design = runBlocking {
            Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/${editor.getStringExtra("argProjectId")}").data!!
        }
        // The typed 800x600 in px is stored as the design's custom_format.
        assertEquals(800, design.getJSONObject("custom_format").getInt("width"))
        assertEquals(600, design.getJSONObject("custom_format").getInt("height"))
        assertEquals("px", design.getJSONObject("custom_format").getString("unit"))
    }

    @Test
    fun aSizeBelowTheUnitsMinimumIsRefusedWithItsLimit() {
        val (activity, view) = openDialog()
        val width = view.findViewById<EditText>(R.id.etWidth)
        width.setText("5")
        view.findViewById<EditText>(R.id.etHeight).setText("600")
        view.findViewById<android.view.View>(R.id.bCreate).performClick()
        // One idle step is enough for the synchronous validation.
        idle()

        // The error sits on the EditText's TextInputLayout and names the px minimum of 20, which 5
        // falls below.
        assertEquals("The minimum allowed width is 20 px.", width.textInputLayout!!.error.toString())
        // A refused size must start no editor.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}

/*
 * Robolectric tests for a slider-and-field value picker and for the page-resize check, which reads
 * the editor capabilities held in Dorderio.supported. The first test types into the field and
 * idles the main looper so the picker's handling runs. The second test swaps the capabilities
 * object between its two checks.
 */
package com.dorderio.app.utilities.editor

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.SeekBar
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.widget.CanResizePage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The editor panels' value picker and the editor's supported list, as the panels and page options use them. */
@RunWith(RobolectricTestRunner::class)
class EditorHelpersTest {
    @Test
    fun typedValueAboveTheMaximumIsBroughtDownAndMovesTheSlider() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slider = SeekBar(activity)
        val field = EditText(activity)
        val reported = mutableListOf<Pair<Int, Boolean>>()
        // The range is -10 to 200, so the slider's progress is the value minus the minimum. For
        // example, 200 maps to 200 - (-10) = 210.
        slider.initValuePicker(field, min = -10, max = 200, current = 0) { value, done -> reported += value to done }

        field.setText("250")
        // Runs the posted work, so the clamped text and the slider move are applied before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("200", field.text.toString())
        assertEquals(210, slider.progress)
        // The clamped value, not the typed 250, is reported, and done is true.
        assertTrue(reported.contains(200 to true))
    }

    @Test
    fun pageResizeIsOfferedOnlyWhenTheEditorSupportsIt() {
        val project = Project()
        // With no capabilities object at all, the resize option is withheld.
        Dorderio.supported = null
        assertFalse(CanResizePage(project, null, true))

        // The page.resize flag inside the editor object is what turns the option on.
        Dorderio.supported = JSONObject().put("editor", JSONObject().put("page.resize", true))
        assertTrue(CanResizePage(project, null, true))
    }
}

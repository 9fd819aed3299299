/*
 * Shows the text pull-out with a starting text and checks that its Done button sends the edited
 * text as a cmdTextChanged event. The test class itself subscribes to EventBus: onEvent records
 * each cmdTextChanged text into sent, the test registers at its start, and tearDown unregisters so
 * the instance does not stay on the default bus.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.widget.EditText
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The editor's text pull-out: the element's text, edited, goes back to the text element. */
@RunWith(RobolectricTestRunner::class)
class PullOutTextEditorTest {
    private val sent = mutableListOf<String>()

    @Suppress("unused")
    fun onEvent(event: Event) {
        if (event.command == "cmdTextChanged") sent += event.text!!
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Test
    fun theEditedTextGoesToTheTextElement() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // The fragment reads its starting text from the "text" argument, and the field is checked
        // to show it before any edit.
        val f = Screen.PULL_OUT_TEXT_EDITOR.create().apply { arguments = Bundle().apply { putString("text", "Big sale") } }
        activity.showFragment(f)
        awaitUi { f.view != null }
        val field = f.requireView().findViewById<EditText>(R.id.etText)
        assertEquals("Big sale", field.text.toString())

        field.setText("Big summer sale")
        f.requireView().findViewById<android.view.View>(R.id.bDone).performClick()
        awaitUi { sent.isNotEmpty() }
        // single() also checks that the one Done tap sent exactly one cmdTextChanged event.
        assertEquals("Big summer sale", sent.single())
    }
}

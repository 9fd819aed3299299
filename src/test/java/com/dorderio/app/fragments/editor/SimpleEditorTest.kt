/*
 * Shows the simple editor for a three-page project passed as JSON in argProject and checks its
 * search. A query narrows the listed layers, a query that matches nothing shows the empty text,
 * and the clear button brings all three back. Each step waits with awaitUi because the filtered
 * list updates after the text change.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The simple editor (Screen.SIMPLE_EDITOR): the design's pages as layers, searched by name. */
@RunWith(RobolectricTestRunner::class)
class SimpleEditorTest {
    @Test
    fun theSearchNarrowsTheLayersAndClearShowsAllAgain() {
        val pages = JSONArray()
        // Page ids 1 to 3 get widths 1000, 2000 and 3000. The query 2000 below therefore leaves
        // only page 2, which shows that the searched text includes the page's width.
        for (id in 1..3) pages.put(JSONObject().put("id", id).put("width", 1000 * id).put("height", 1000))
        val project = JSONObject().put("id", 77).put("pages", pages).toString()
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val editor = Screen.SIMPLE_EDITOR.create().withArgs("argProject" to project) as SimpleEditor
        activity.showFragment(editor)
        // The wait covers both the view and the three layers, because the list can fill after the
        // view exists.
        awaitUi { editor.view != null && editor.items.size == 3 }

        val search = editor.requireView().findViewById<EditText>(R.id.etSearch)
        search.setText("2000")
        awaitUi { editor.items.map { it.id } == listOf(2) }

        search.setText("no such page")
        awaitUi { editor.items.isEmpty() }
        assertEquals("No results", editor.requireView().findViewById<TextView>(R.id.tvEmpty).text.toString())

        editor.requireView().findViewById<View>(R.id.bClearSearch).performClick()
        awaitUi { editor.items.size == 3 }
    }
}

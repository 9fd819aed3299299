/*
 * Tests the user's own formats, from creation to reordering and deletion, against a backend that
 * is started and signed in before each test. addFormats opens the add-format dialog on a bare Host
 * activity and creates the formats one at a time. The test then opens FormatOrderActivity, finds
 * its FormatOrder fragment and drives its list and drag helper directly. After each step it waits
 * until customFormats, formatIds and the repository's categories agree.
 */
package com.dorderio.app.activity

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.customFormats
import com.dorderio.app.utilities.formatIds
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The user's own formats: added with the add-format dialog, then reordered and deleted on the format order screen. */
@RunWith(RobolectricTestRunner::class)
class FormatOrderTest {
    /**
     * An empty toolbar activity, there only to show the add-format dialog.
     */
    class Host : ToolbarActivity()

    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("order")
        Dorderio.formatsRepository.fetchFormats()
        Unit
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * The same dialog instance takes every name in turn. Each format is 500 × 400 in px, and the
     * loop waits for customFormats to reach i + 1 entries before typing the next, so the adds
     * never overlap.
     */
    private fun addFormats(vararg names: String) {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val dialog = DialogScreen.ADD_FORMAT.create().withArgs("UNIT" to "px")
        host.showDialog(dialog)
        awaitUi { dialog.view != null }
        for ((i, name) in names.withIndex()) {
            dialog.view!!.findViewById<EditText>(R.id.etName).setText(name)
            dialog.view!!.findViewById<EditText>(R.id.etWidth).setText("500")
            dialog.view!!.findViewById<EditText>(R.id.etHeight).setText("400")
            dialog.view!!.findViewById<android.view.View>(R.id.bCreate).performClick()
            // For "Flyer", "Banner": the waits are for 1, then 2 own formats.
            awaitUi { customFormats().size == i + 1 }
        }
    }

    @Test
    fun ownFormatsAreReorderedAndDeleted() {
        addFormats("Flyer", "Banner")
        val activity = Robolectric.buildActivity(FormatOrderActivity::class.java).setup().get()
        val order = activity.supportFragmentManager.fragments.first { it is FormatOrder } as FormatOrder
        val list = order.recyclerView
        awaitUi { list.childCount > 0 }
        // Row 0 is the own formats' category; its formats stay hidden until it is clicked.
        assertEquals("CUSTOM_FORMATS", order.items[0].id)
        // Clicking the category expands it, and its two formats appear at positions 1 and 2.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitUi { list.findViewHolderForAdapterPosition(2) != null }
        // They are listed Banner before Flyer, the reverse of the order they were added.
        assertEquals(listOf("Banner", "Flyer"), order.items.subList(1, 3).map { it.name })

        // Flyer dragged above Banner.
        val drag = order.DragAndDrop()
        val flyer = list.findViewHolderForAdapterPosition(2)!!
        drag.onMove(list, flyer, list.findViewHolderForAdapterPosition(1)!!)
        drag.clearView(list, flyer)
        val ids = customFormats().associate { it.name to it.id }
        awaitUi {
            formatIds("CUSTOM_FORMATS") == listOf(ids["Flyer"], ids["Banner"]) &&
                Dorderio.formatsRepository.categories()[0].formats.map { it.name } == listOf("Flyer", "Banner")
        }

        // Both deleted: the own formats' category goes.
        fun deleteFirst() = (list.findViewHolderForAdapterPosition(1) as RecyclerView.ViewHolder).itemView.findViewById<android.view.View>(R.id.bDelete).performClick()
        deleteFirst()
        awaitUi { customFormats().map { it.name } == listOf("Banner") && formatIds("CUSTOM_FORMATS") == listOf(ids["Banner"]) }
        // Rebinds the list after the first delete so the holder at position 1 exists and shows
        // Banner before it is looked up.
        list.adapter!!.notifyDataSetChanged()
        awaitUi { list.findViewHolderForAdapterPosition(1) != null }
        deleteFirst()
        awaitUi { customFormats().isEmpty() && Dorderio.formatsRepository.categories().none { it.id == "CUSTOM_FORMATS" } }
        // Once the category is gone, no row is left expanded.
        assertEquals(null, order.expandedPosition)
    }
}

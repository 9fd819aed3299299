package com.dorderio.app.fragments.editor

import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.setArg
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The editor's pull-out panels, opened through their Screen values as the editor opens them. */
@RunWith(RobolectricTestRunner::class)
class EditorPanelsTest {
    private val posted = mutableListOf<Event>()
    private val listener = object {
        @Suppress("unused")
        fun onEventMainThread(event: Event) {
            posted += event
        }
    }

    @Before
    fun setUp() = EventBus.getDefault().register(listener)

    @After
    fun tearDown() = EventBus.getDefault().unregister(listener)

    private fun open(screen: Screen, vararg args: Pair<String, Any?>): ScreenFragment {
        val fragment = screen.create().apply { arguments = bundleOf(*args) }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun last(command: String) = posted.last { it.command == command }

    @Test
    fun printStepsCheckTheOrderedPagesAndReportTheChoice() {
        val order = """{"item":{"ids":[7,8]}}"""
        val bleed = open(Screen.PULL_OUT_PRINT_BLEED, "argPrintOrder" to order, "argPrintMirrorEdges" to false)
        assertEquals(7, last("cmdCheckBleed").number)
        assertEquals("Step 2 of 3", bleed.requireView().findViewById<TextView>(R.id.tvStep).text.toString())
        bleed.requireView().findViewById<CheckBox>(R.id.cbMirrorEdges).isChecked = true
        bleed.requireView().findViewById<Button>(R.id.bContinue).performClick()
        assertEquals(true, last("cmdPrintBleedPicked").data)

        val images = open(Screen.PULL_OUT_PRINT_IMAGES, "argPrintOrder" to order)
        assertEquals(7, last("cmdCheckImageQuality").number)
        Event("cmdCheckImageQualityFinished", value = false).post()
        val fix = images.requireView().findViewById<Button>(R.id.bContinue)
        assertEquals("Fix", fix.text.toString())
        fix.performClick()
        assertEquals(1, posted.count { it.command == "cmdPrintFixImages" })
    }

    @Test
    fun aLockedTextOffersItsOptionsAndSendsThePickedOne() {
        val picker = Screen.RESTRICTED_PICKER.create().apply {
            setArg(RestrictedContentType.text.ordinal)
            requireArguments().putStringArray("argOptions", arrayOf("Open house", "Just sold"))
        }
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(picker)
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("Open house", "Just sold"), rows.map { it.text.toString() })
        rows[1].performClick()
        val picked = last("cmdElementSelected")
        assertEquals("Just sold", picked.text)
        assertEquals(RestrictedContentType.text, picked.type)
    }
}

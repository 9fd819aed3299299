/*
 * Checks the get-started screen inside a ContainerActivity under Robolectric. It waits for the
 * list to bind rows and checks that the first item is the create action. It then clicks that row
 * and reads the started intent from the activity's shadow.
 */
package com.dorderio.app.fragments.template

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.model.GetStartedAction
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.Page
import com.dorderio.pdf.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetStartedTest {
    /** The get-started list shows the default actions, and its first row opens the create screen. */
    @Test
    fun theFirstActionOpensCreate() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val screen = Screen.GET_STARTED.create() as GetStartedScreen
        activity.showFragment(screen)
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rvGetStarted)
        // getChildAt(0) is null until the RecyclerView has bound at least one child, so the test
        // polls until the list has rows.
        awaitUi { list.childCount > 0 }
        assertEquals(GetStartedAction.CREATE, screen.getStarted!!.items.first())

        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, started.component?.className)
        // The screen travels as an ordinal in Page.EXTRA_SCREEN. Ordinals are never negative, so
        // the -1 default keeps a missing extra from ever matching CREATE.
        assertEquals(Screen.CREATE.ordinal, started.getIntExtra(Page.EXTRA_SCREEN, -1))
    }
}

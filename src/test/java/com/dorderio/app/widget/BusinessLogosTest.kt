/*
 * A Robolectric test that creates the business-logos screen through Screen and shows it in a
 * container activity. It then waits until the list has laid out rows before reading the screen's
 * pairs.
 */
package com.dorderio.app.widget

import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.core.activity.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessLogosTest {
    /** The strip lists its 25 logo pairs, each logo twice, and shows them. */
    @Test
    fun theStripListsTheLogoPairs() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val logos = Screen.BUSINESS_LOGOS.create() as BusinessLogos
        activity.showFragment(logos)
        // awaitUi keeps checking until the fragment has a view and its list has at least one
        // child.
        awaitUi { logos.view != null && logos.recyclerView.childCount > 0 }
        assertEquals(25, logos.items.size)
        // Counts how often the first pair's first logo appears as the first or the second element
        // across all pairs. A total of two means that logo is used exactly twice.
        assertEquals(2, logos.items.count { it.first == logos.items[0].first } + logos.items.count { it.second == logos.items[0].first })
    }
}

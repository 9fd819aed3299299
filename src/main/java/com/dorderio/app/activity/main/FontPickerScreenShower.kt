/*
 * Callback that shows the held screen as the activity's font screen, then posts a
 * cmdToggleNestedScrollingLock event with its flag set to true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment

class FontPickerScreenShower(private val screen: ScreenFragment) : (EditorActivity) -> Unit {

    override fun invoke(activity: EditorActivity) {
        showFontPickerScreen(activity)
    }

    private fun showFontPickerScreen(activity: EditorActivity) {
        activity.showFontScreen(screen)

        // Sent with a 200L delay, after showFontScreen has run.
        Event(
            "cmdToggleNestedScrollingLock",
            flag = true
        ).postDelayed(200L)
    }

}

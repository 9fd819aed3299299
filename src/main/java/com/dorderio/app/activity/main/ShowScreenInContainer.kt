/*
 * Callback that shows a screen fragment in a given container, passing the target's restrictions to
 * the screen as a string argument and refreshing the bar visibility afterwards.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.setBarsVisible
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.argumentsBundle
import com.dorderio.pdf.R

class ShowScreenInContainer(
    private val container: Int,
    private val screen: ScreenFragment,
    private val activity: EditorActivity,
    private val transition: Transition?,
    private val addToBackStack: Boolean,
    private val append: Boolean,
    private val isScreen: Boolean,
) : (EditorActivity) -> Unit{

    override fun invoke(target: EditorActivity) {
        showScreenInContainer(target)
    }

    private fun showScreenInContainer(target: EditorActivity) {
        // Only the main container layout is made visible here; other containers are left as they
        // are.
        if (container == R.id.container)
            with(target) { containerLayout.setVisibility(View.VISIBLE) }

        screen.argumentsBundle().putString("argRestrictions", target.restrictions.toString())

        // The stored activity, not the invoked target, performs the transaction.
        activity.showScreenInternal(
            screen,
            container,
            transition,
            addToBackStack,
            append,
            isScreen
        )

        target.setBarsVisible()

    }

}

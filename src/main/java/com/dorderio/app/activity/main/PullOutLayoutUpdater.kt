/*
 * Sizes the pull-out app bar to the activity's pull-out height and refreshes the picker. When the
 * window can resize, it also installs a layout listener that re-applies the height. The listener
 * keeps lastHeight in its closure, so it acts only when the pull-out height differs from the last
 * value seen.
 */
package com.dorderio.app.activity.main

import androidx.coordinatorlayout.widget.CoordinatorLayout
import android.view.ViewGroup

import com.dorderio.core.base.canResizeWindow
import com.dorderio.core.util.addLayoutListener

internal class PullOutLayoutUpdater(
        private val activity: EdgelessEditorActivity
) : (CoordinatorLayout) -> Unit {

    override fun invoke(pullOutLayout: CoordinatorLayout) {
        var lastHeight = activity.pullOutHeight

        // The width is MATCH_PARENT and the height is the current value. lastHeight starts from
        // this same value, so a layout pass that leaves the height unchanged does nothing.
        activity.pullOutAppBar()?.layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastHeight)

        activity.refreshPullOutPicker()

        // Re-applies the pull-out height whenever a new layout pass changes it
        if (canResizeWindow(activity))
            with (activity) {
                pullOutLayoutListener = pullOutCoordinator()?.addLayoutListener(keepListening = true) {
                    val newHeight = activity.pullOutHeight

                    if (newHeight != lastHeight) {
                        lastHeight = newHeight

                        // An open pull-out is redrawn at its current offset and top visibility. A
                        // closed one just takes the new app bar height and a layout update.
                        if (pullOutState.isOpen)
                            updatePullOut(true, pullOutState.offset, true, pullOutState.topVisible)
                        else {
                            pullOutAppBar()?.layoutParams?.height = lastHeight
                            updatePullOutLayout(true)
                        }
                    }
                }
            }
    }

}

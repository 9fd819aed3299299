/*
 * Infers the keyboard height from the window's visible display frame on each layout change, then
 * shows or hides the editor bars and moves the pull-out panel to match. It reads and writes the
 * activity's lastContentHeight and keyboardHeight, which persist between calls. Repeated calls
 * with an unchanged frame are ignored. A positive inferred height is treated as the keyboard
 * opening. A zero or negative height while keyboardHeight was positive is treated as it closing.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dorderio.app.R
import com.dorderio.app.Screen

import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.isFullScreen
import com.dorderio.core.base.navigationBarHeight
import com.dorderio.core.base.statusBarHeight
import com.dorderio.core.util.logDebug

import com.dorderio.app.setVerticalOffset

internal class KeyboardHeightListener(
        private val activity: EdgelessEditorActivity
) : (RelativeLayout?) -> Unit {

    override fun invoke(rlRootContent: RelativeLayout?) {
        val r = Rect()
        activity.window.let { w -> w.decorView.getWindowVisibleDisplayFrame(r) }
        val newContentHeight = r.height()

        // Nothing changed since the last handled call, so all work is skipped. lastContentHeight
        // is updated only at the end of a handled change.
        if (newContentHeight == activity.lastContentHeight)
            return

        // The top bar takes no space when the toolbar is hidden or the activity is full screen, so
        // zero is subtracted then.
        val topBarHeight = if (activity.isToolbarHidden() || activity.isFullScreen()) 0 else activity.topBarHeight

        // Whatever the visible frame, the system bars and the top bar leave of the decor view is taken by the keyboard
        val newEditorHeight = activity.window.decorView.height - newContentHeight - statusBarHeight() - navigationBarHeight(activity) - topBarHeight

        // Example: a 2000 px decor view with a 1100 px visible frame, a 60 px status bar, a 120 px
        // navigation bar and a 0 px top bar gives 2000-1100-60-120-0 = 720 px of keyboard.
        if (newEditorHeight > 0) {
            // While the text editor pull-out is showing, the bottom bar and the element actions
            // bar are hidden, and the pull-out app bar offset is reset to 0.
            if (activity.pullOutFragment()?.screen == Screen.PULL_OUT_TEXT_EDITOR) {
                activity.findViewById<LinearLayout>(R.id.llEditorBottomBar).visibility = View.GONE
                activity.findViewById<RelativeLayout>(R.id.rlElementActionsBar).visibility = View.GONE
                activity.actionsShown = false
                activity.pullOutAppBar()?.setVerticalOffset(0)
            }

            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } else if (activity.keyboardHeight > 0) {
            activity.window?.currentFocus?.clearFocus()

            activity.hideKeyboard()

            if (activity.findViewById<RelativeLayout>(R.id.rlEditorTopBar).visibility == View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.llEditorBottomBar).visibility = View.VISIBLE

            if (activity.pullOutFragment()?.screen == Screen.PULL_OUT_TEXT_EDITOR) {
                activity.updatePullOut(false)

                if (activity.pendingChanges.isNotEmpty())
                    activity.applyPendingChanges(true)
            }
        } else
            return

        logDebug("onKeyboardHeightChanged: height $newEditorHeight, offset ${activity.pullOutOffset}")

        // A pull-out that follows the keyboard moves by the inferred height. On close the height
        // is zero or negative, so the offset stays the same or shrinks.
        if (activity.pullOutState.followsKeyboard)
            activity.updatePullOut(true, activity.pullOutOffset + newEditorHeight, newEditorHeight > 0)

        // Both values are stored only after a handled change, so the next call compares against
        // this frame.
        activity.keyboardHeight = newEditorHeight
        activity.lastContentHeight = newContentHeight
    }

}

/*
 * A window-insets callback that pads a snackbar by the system inset on each edge where its anchor
 * view lies flush with the decor view. Positions and paddings are captured at construction. Each
 * call adds the current inset to the initial padding, so repeated dispatches do not stack.
 */
package com.dorderio.core.fragment

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.setLeftPadding
import com.dorderio.core.util.setRightPadding
import com.google.android.material.snackbar.Snackbar

private class ScreenFragmentSnackbarInsets(
    private val snackbarAnchorViewBottom: Int,
    private val decorViewBottom: Int,
    private val snackbar: Snackbar,
    private val initialBottomPadding: Int,
    private val snackBarAnchorViewPosition: IntArray,
    private val decorViewLeft: Int,
    private val initialLeftPadding: Int,
    private val snackbarAnchorView: View,
    private val decorViewRight: Int,
    private val initialRightPadding: Int
) : (View, WindowInsetsCompat)->Unit {

    override fun invoke(view: View, insets: WindowInsetsCompat) {
        // Bottom inset applies only when the anchor's bottom equals the decor bottom.
        if (snackbarAnchorViewBottom == decorViewBottom)
            snackbar.view.setBottomPadding(initialBottomPadding + insets.systemWindowInsetBottom)

        // The first array element is compared as the anchor's left coordinate.
        if (snackBarAnchorViewPosition[0] == decorViewLeft)
            snackbar.view.setLeftPadding(initialLeftPadding + insets.systemWindowInsetLeft)

        // The right edge is derived as left plus width; for example, 0 + 1080 matches a decor
        // right of 1080.
        if (snackBarAnchorViewPosition[0] + snackbarAnchorView.width == decorViewRight)
            snackbar.view.setRightPadding(initialRightPadding + insets.systemWindowInsetRight)
    }
}

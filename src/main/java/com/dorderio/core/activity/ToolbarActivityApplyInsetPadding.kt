/*
 * Pads a snackbar's view by the system window insets on each side where its anchor view touches
 * that edge of the decor view. Bounds and initial paddings are captured once, so every insets pass
 * sets padding to the initial value plus the inset instead of adding to it.
 */
package com.dorderio.core.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.setLeftPadding
import com.dorderio.core.util.setRightPadding
import com.google.android.material.snackbar.Snackbar

private class ToolbarActivityApplyInsetPadding(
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
) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, wic: WindowInsetsCompat) {
        // Bottom padding grows only when the anchor sits flush with the decor's bottom edge.
        if (snackbarAnchorViewBottom == decorViewBottom)
            snackbar.view.setBottomPadding(initialBottomPadding + wic.systemWindowInsetBottom)

        if (snackBarAnchorViewPosition[0] == decorViewLeft)
            snackbar.view.setLeftPadding(initialLeftPadding + wic.systemWindowInsetLeft)

        // The anchor's right edge is its x position plus its width, e.g. x 0 plus width 1080
        // matches a decor right of 1080.
        if (snackBarAnchorViewPosition[0] + snackbarAnchorView.width == decorViewRight)
            snackbar.view.setRightPadding(initialRightPadding + wic.systemWindowInsetRight)
    }
}

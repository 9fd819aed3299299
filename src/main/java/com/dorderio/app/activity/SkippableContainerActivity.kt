/*
 * Provides a toolbar-less container screen with an optional skip button that finishes the
 * activity. The button's layout margins are kept clear of the system bars by adding the window
 * insets to them.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.pdf.R

open class SkippableContainerActivity : ContainerActivity() {
    /**
     * Because this is final, subclasses cannot turn the toolbar back on.
     */
    final override fun toolbarMode() = ContainerActivity.ToolbarMode.NO_TOOLBAR

    override fun layoutResId() = layoutId

    override fun onCreateView(savedInstanceState: Bundle?) {
        findViewById<View?>(R.id.bSkip)?.run {
            setOnClickListener { finish() }

            // The margins are captured once from the layout, so each insets pass adds to the
            // original values rather than piling onto earlier results.
            val topMargin = layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.topMargin } ?: 0
            val leftMargin = layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.leftMargin } ?: 0
            val rightMargin = layoutParams?.let { (it as? ViewGroup.MarginLayoutParams)?.rightMargin } ?: 0

            setOnApplyWindowInsets { insets ->
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    this.topMargin = topMargin + insets.systemWindowInsetTop
                    this.leftMargin = leftMargin + insets.systemWindowInsetLeft
                    this.rightMargin = rightMargin + insets.systemWindowInsetRight
                    // A layout request is needed so that the changed margins take effect.
                    requestLayout()
                }
            }
        }
    }

    override val layoutId get() = R.layout.activity_container_with_skip
}

package com.dorderio.app.fragments.editor

import android.view.GestureDetector
import android.view.MotionEvent

class PageOrder {

    /**
     * Handles horizontal flings to cycle through pages, wrapping at both ends and stepping past at
     * most one skipped page per check.
     */
    class FlingListener(private val isRtl: Boolean, private val order: PageOrder) : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Which fling direction means "next page" depends on the layout direction
            if (if (isRtl) velocityX > 0f else velocityX < 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex + 1

                    // Checked before and after wrapping: with 5 pages and page 4 selected, 5 wraps
                    // to 0, then 0 may still be skipped.
                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    if (currentPageIndexToUse >= project.pages.size)
                        currentPageIndexToUse = 0

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    selectPage(currentPageIndexToUse)
                }
            } else if (if (isRtl) velocityX < 0f else velocityX > 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex - 1

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    if (currentPageIndexToUse < 0)
                        currentPageIndexToUse = project.pages.lastIndex

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    selectPage(currentPageIndexToUse)
                }
            }

            // Only horizontal flings are consumed; clearing the pressed state stops a touched view
            // staying highlighted.
            if (velocityX != 0f)
                order.touchedView?.isPressed = false

            return velocityX != 0f
        }
    }
}

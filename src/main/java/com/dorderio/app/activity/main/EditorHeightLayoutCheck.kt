/*
 * Predicate over a CoordinatorLayout that passes only when isLaidOutWithSize holds and the
 * captured editorHeight is above zero.
 */
package com.dorderio.app.activity.main

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.core.util.isLaidOutWithSize

private class EditorHeightLayoutCheck(private val editorHeight: Int) : ((CoordinatorLayout) -> Boolean) {
    override fun invoke(layout: CoordinatorLayout) = layout.isLaidOutWithSize && editorHeight > 0
}

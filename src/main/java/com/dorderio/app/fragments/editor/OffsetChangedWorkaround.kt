/*
 * Touches a weakly held recycler view at most once. It resets its forceIsLayoutRequestedFalse
 * flag, asks for a new layout, and then clears the reference.
 */
package com.dorderio.app.fragments.editor

import androidx.recyclerview.widget.FixedRecyclerView
import java.lang.ref.WeakReference

class OffsetChangedWorkaround(
    private val recyclerViewRequiringWorkaround: WeakReference<FixedRecyclerView>?
) : () -> Unit {
    override fun invoke() {
        recyclerViewRequiringWorkaround?.get()?.forceIsLayoutRequestedFalse = false
        recyclerViewRequiringWorkaround?.get()?.requestLayout()
        // After clearing, get() returns null, so a later invoke does nothing. A null or already
        // collected reference also skips both earlier steps.
        recyclerViewRequiringWorkaround?.clear()
    }
}

/*
 * Forwards a pause lifecycle call to a given NestedRecycler.
 */
package com.dorderio.core.activity

import com.dorderio.core.base.recycler.NestedRecycler

private object PauseNestedView {
    fun pauseView(it: NestedRecycler<*>) = it.onPause()
}

/*
 * A stateless function object that forwards the pause callback to the nested recycler passed in.
 */
package com.dorderio.core.fragment

import com.dorderio.core.base.recycler.NestedRecycler

private object ScreenFragmentOnPause : (NestedRecycler<*>)->Unit {
    override fun invoke(recycler: NestedRecycler<*>) =
        recycler.onPause()
}

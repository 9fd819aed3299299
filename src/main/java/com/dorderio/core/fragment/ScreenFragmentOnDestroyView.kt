/*
 * A stateless function object that forwards the destroy-view callback to the recycler passed in.
 */
package com.dorderio.core.fragment

import com.dorderio.core.base.recycler.NestedRecycler

private object ScreenFragmentOnDestroyView : (NestedRecycler<*>)->Unit {
    override fun invoke(recycler: NestedRecycler<*>) =
        recycler.onDestroyView()
}

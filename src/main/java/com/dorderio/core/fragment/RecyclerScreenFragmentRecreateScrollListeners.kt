/*
 * A stateless function object that asks whichever nested recycler it receives to rebuild its
 * scroll listeners.
 */
package com.dorderio.core.fragment

import com.dorderio.core.base.recycler.NestedRecycler

private object RecyclerScreenFragmentRecreateScrollListeners : (NestedRecycler<*>)->Unit {
    override fun invoke(recycler: NestedRecycler<*>) =
        recycler.recreateScrollListeners()
}

/*
 * Forwards a destroy-view lifecycle call to a given NestedRecycler.
 */
package com.dorderio.core.activity

import com.dorderio.core.base.recycler.NestedRecycler

private object DestroyNestedView {
    fun destroyView(it: NestedRecycler<*>) = it.onDestroyView()
}

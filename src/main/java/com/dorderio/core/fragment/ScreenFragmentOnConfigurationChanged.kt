/*
 * Holds one new configuration and passes that same configuration to every nested recycler it is
 * invoked with.
 */
package com.dorderio.core.fragment

import android.content.res.Configuration
import com.dorderio.core.base.recycler.NestedRecycler

private class ScreenFragmentOnConfigurationChanged(
    private val newConfig: Configuration
) : (NestedRecycler<*>)->Unit {
    override fun invoke(recycler: NestedRecycler<*>) =
        recycler.onConfigurationChanged(newConfig)
}

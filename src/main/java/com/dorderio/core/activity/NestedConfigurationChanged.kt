/*
 * Keeps a new Configuration so it can be forwarded to each NestedRecycler passed to
 * notifyConfigurationChanged.
 */
package com.dorderio.core.activity

import android.content.res.Configuration
import com.dorderio.core.base.recycler.NestedRecycler

private class NestedConfigurationChanged(val newConfig: Configuration) {
    fun notifyConfigurationChanged(rv: NestedRecycler<*>) = rv.onConfigurationChanged(newConfig)
}

package com.dorderio.core.base

import androidx.appcompat.app.AppCompatDelegate

/** What the core's image views need before they read their attributes. */
object ViewSetup {
    /** Lets the views load vector drawables from resources (app:srcCompat and the like), once. */
    @JvmStatic
    fun prepare() {
        if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled())
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}

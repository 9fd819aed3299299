/*
 * Predicate that selects fragments on the simple editor screen whose editor is currently visible.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.isEditorVisible

object LayersFilter : (ScreenFragment) -> Boolean {
    override fun invoke(f: ScreenFragment) = f.screen == Screen.SIMPLE_EDITOR && f.isEditorVisible
}

/*
 * Predicate that selects screen fragments whose screen is SIMPLE_EDITOR, for filtering layers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen

import com.dorderio.core.fragment.ScreenFragment

internal object SimpleEditorLayerFilter : (ScreenFragment) -> Boolean {
    override fun invoke(layer: ScreenFragment) =
            layer.screen == Screen.SIMPLE_EDITOR
}

/*
 * Wraps a raw color int in a picker item tagged DESIGN.
 */
package com.dorderio.app.fragments.editor

object DesignColorMapper : (Int) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: Int) =
        PullOutColorPicker.ColorItem(it, ColorsType.DESIGN)
}

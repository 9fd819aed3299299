/*
 * Wraps a raw color int in a picker item tagged DEFAULT.
 */
package com.dorderio.app.fragments.editor

object DefaultColorMapper : (Int) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: Int) =
        PullOutColorPicker.ColorItem(it, ColorsType.DEFAULT)
}

/*
 * Wraps a raw color int in a picker item tagged EXTRACTED.
 */
package com.dorderio.app.fragments.editor

object ExtractedColorMapper : (Int) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: Int) =
        PullOutColorPicker.ColorItem(it, ColorsType.EXTRACTED)
}

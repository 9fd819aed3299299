/*
 * Turns a raw color int into a picker item tagged RECENT.
 */
package com.dorderio.app.fragments.editor

object RecentColorMapperAlt : (Int) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: Int) =
        PullOutColorPicker.ColorItem(it, ColorsType.RECENT)
}

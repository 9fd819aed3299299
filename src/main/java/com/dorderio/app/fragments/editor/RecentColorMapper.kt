/*
 * Wraps a raw color int in a picker item tagged RECENT.
 */
package com.dorderio.app.fragments.editor

object RecentColorMapper : (Int) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: Int) =
        PullOutColorPicker.ColorItem(it, ColorsType.RECENT)
}

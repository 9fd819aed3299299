/*
 * Maps a format category to one whose pages pass LayoutFormat.isUnfiltered, or to null, so it can
 * drive mapNotNull over categories. CUSTOM_FORMATS is returned unchanged, clone builds a copy,
 * otherwise the input's pages are overwritten. A bare LayoutFormat is kept only if it passes the
 * filter.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.isCompanyFlow

private class FormatOrderFilterByUnit(private val clone: Boolean) : (FormatCategory) -> FormatCategory? {
    override fun invoke(it: FormatCategory): FormatCategory? {
        // Taken before any branch, since the in-place branch replaces it.pages.
        val allPages = it.pages
        var category: FormatCategory? = if (it.id == "CUSTOM_FORMATS")
            it
        else if (clone && it !is LayoutFormat) {
            FormatCategory().also { newCategory ->
                newCategory.title = it.title
                newCategory.id = it.id
                newCategory.subtitle = it.subtitle
                newCategory.thumbnail = it.thumbnail
                newCategory.hidden = it.hidden
                newCategory.pages = it.pages.asSequence().filter(LayoutFormat::isUnfiltered).toList()
            }
        } else if (it !is LayoutFormat) {
            it.pages = it.pages.asSequence().filter(LayoutFormat::isUnfiltered).toList()
            it
        } else
            it.takeIf(LayoutFormat::isUnfiltered)

        // Ids in MicroApp.CERT.categoryIds get every original page back.
        if (it.id in MicroApp.CERT.categoryIds)
            category?.pages = allPages
        else {
            // In the in-place branch it.pages is already filtered, so filtering again changes
            // nothing.
            category?.pages = it.pages.asSequence().filter(LayoutFormat::isUnfiltered).toList()

            // Without company flow, keep all formats when only pixel formats remain
            if (!isCompanyFlow && category?.pages?.all { format -> format.unit == "px" } == true)
                category?.pages = allPages
        }

        // Null only when a LayoutFormat fails isUnfiltered.
        return category
    }
}

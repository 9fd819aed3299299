/*
 * Turns a page into a label of its optional format id, then width, 'x', height and unit joined
 * without spaces.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectPage
import kotlin.jvm.internal.Lambda

internal object PageLabelFormatter : Lambda<CharSequence>(1), (ProjectPage) -> CharSequence {
    override fun invoke(page: ProjectPage): CharSequence {
        val segments = mutableListOf<Any>()

        // A blank format id adds no prefix or ": ", leaving only size and unit.
        if (page.formatId.isNotEmpty()) {
            segments += page.formatId
            segments += ": "
        }

        segments += page.width
        segments += 'x'
        segments += page.height
        segments += page.unit

        return segments.joinToString("")
    }
}

package com.dorderio.app.fragments.create

import com.dorderio.app.model.HomeSection
import kotlinx.coroutines.delay

suspend fun updateTemplateSectionTitle(
    section: HomeSection,
    position: Int,
    holder: TemplatesOverview.TemplateSectionViewHolder,
    overview: TemplatesOverview
) {
    section.justFinishedPropagating = false
    // Suspends for five seconds, so the holder may be recycled meanwhile; hence the position check
    // below.
    delay(5000L)

    // Only touch the title if the holder is still bound to the same item, otherwise let the adapter rebind it
    if (position == holder.currentPosition)
        holder.titleTextView.text = section.label
    else
        overview.refreshItem(position)
}

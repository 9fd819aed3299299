package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.toIntegerOrNull
import com.dorderio.pdf.R

/**
 * Applies a duration entered as text to a [VideoPart].
 *
 * @return null on success, otherwise the error message to display.
 */
class VideoPartDurationInput(
    private val part: VideoPart,
    private val parts: VideoParts
) : (String) -> Int? {
    override fun invoke(it: String): Int? {
        val duration = it.toIntegerOrNull()

        // Any non-integer text, not only empty text, returns the must_not_be_empty message.
        return if (duration != null) {
            part.setDuration(duration)
            // The list item is refreshed before the change is written to the project.
            parts.updateItem(part)
            part.update(parts.videoProject())
            null
        } else R.string.must_not_be_empty
    }
}

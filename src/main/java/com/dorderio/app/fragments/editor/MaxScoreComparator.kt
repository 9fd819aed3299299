/*
 * Orders media versions ascending by the larger of each version's primary and secondary score.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.MediaItem
import kotlin.math.max

class MaxScoreComparator<T> : Comparator<MediaItem.MediaVersion> {
    /**
     * For example, scores 3 and 7 against 5 and 5 compare 7 with 5, so a sorts after b.
     */
    override fun compare(a: MediaItem.MediaVersion, b: MediaItem.MediaVersion): Int =
        compareValues(max(a.primaryScore(), a.secondaryScore()), max(b.primaryScore(), b.secondaryScore()))
}

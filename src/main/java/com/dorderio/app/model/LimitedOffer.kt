package com.dorderio.app.model

import com.dorderio.core.util.CoreEvent

/**
 * A time-limited offer: its kinds ([types], comma-separated: "upgrade", "upgradeScrollable",
 * "credits"), the plan period it sells ("annual" or "monthly") and how long it runs (ms).
 */
data class LimitedOffer(
    val types: String,
    val period: String,
    val duration: Long
) : CoreEvent {
    /** The offer's kind: the first of its types. */
    val type: String get() = types.substringBefore(',')

    companion object {
        /** The offer waiting for its delay before it shows. */
        @Volatile var pending: LimitedOffer? = null

        fun clearPending() {
            pending = null
        }
    }
}

package com.dorderio.app.model

/**
 * A time-limited offer: its kinds ([types], comma-separated: "upgrade", "upgradeScrollable",
 * "credits"), the plan period it sells ("annual" or "monthly") and how long it runs (ms).
 */
data class LimitedOffer(
    val types: String,
    val period: String,
    val duration: Long
) {
    /** The offer's kind: the first of its types. */
    val type: String get() = types.substringBefore(',')
}

package com.dorderio.core.util

import android.app.Activity

/**
 * What an activity that is opened with a redirect target reads from its launching intent: the
 * target's ordinal ("index", -1 when none was given) and its argument ("item").
 */
interface ActivityMixin {
    val redirectTargetIndex: Int
        get() = (this as Activity).intent?.getIntExtra("index", -1) ?: -1

    val redirectTargetArgument: String?
        get() = (this as Activity).intent?.getStringExtra("item")

    /** The activity can still show and start things: neither finishing nor destroyed. */
    fun isReady(): Boolean = (this as Activity).isAlive()
}

package com.dorderio.core.base

/** Settings the app gives the core screens and helpers. */
object Config {
    /** Background drawable for toasts; 0 keeps the platform's. */
    @JvmField var toastBackground: Int = 0

    /** The app's screens, indexed by Page.ordinal: the app sets its Screen values here at start. */
    @JvmField var screens: List<Page> = emptyList()
}

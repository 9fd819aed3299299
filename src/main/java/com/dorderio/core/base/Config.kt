package com.dorderio.core.base

/** Settings the app gives the core screens and helpers. */
object Config {
    /** Background drawable for toasts; 0 keeps the platform's. */
    @JvmField var toastBackground: Int = 0
}

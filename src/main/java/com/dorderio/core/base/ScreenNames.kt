package com.dorderio.core.base

/** Something with a screen name: the navigation enums (screens, dialog screens) and the options shown in lists. */
interface ScreenNames {
    val name: String

    object ScreenNameResolver {
        @JvmStatic
        fun describe(screen: ScreenNames): String = screen.name
    }

    companion object {
        /** The name a screen's cache entries and fragment tags are keyed by. */
        @JvmStatic
        fun nameOf(screen: ScreenNames): String = ScreenNameResolver.describe(screen)
    }
}
